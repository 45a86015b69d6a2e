/*
 * Keeps a license component's product code and stored key in step with the license file kept by
 * LicenseMgr. started() loads the stored key and options from the file and then rebuilds the code.
 * After start, edits to the key or to option properties are written back and set the status to ask
 * for a restart. The starting flag keeps changed() from writing back while started() is loading
 * values.
 */
package com.galvito.tenant.license;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BAbstractLicense sets up a simple licensing model. Properties
 * flagged user-defined-1 in subclasses make up the license options,
 * which together with the host id form the product code.
 */
public abstract class BAbstractLicense extends BComponent {

    /**
     * When non-empty, the status text replaces the component's normal string form in toString.
     */
    public static final Property status = newProperty(3, "", null);

    public String getStatus() {
        return getString(status);
    }

    public void setStatus(String v) {
        setString(status, v, null);
    }

    public static final Property productCode = newProperty(3, "", BFacets.make("fieldWidth", BInteger.make(40)));

    public String getProductCode() {
        return getString(productCode);
    }

    public void setProductCode(String v) {
        setString(productCode, v, null);
    }

    public static final Property licenseKey = newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(40)));

    public String getLicenseKey() {
        return getString(licenseKey);
    }

    public void setLicenseKey(String v) {
        setString(licenseKey, v, null);
    }

    /**
     * Defaults to 0; started() raises 0 to 1.
     */
    public static final Property version = newProperty(4, 0, null);

    public int getVersion() {
        return getInt(version);
    }

    public void setVersion(int v) {
        setInt(version, v, null);
    }

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BAbstractLicense.class);

    public final void changed(Property p, Context cx) {
        // Ignored until the component runs and has finished started(), so values copied in from
        // the file do not trigger a write back.
        if (isRunning() && !starting) {
            if (p == licenseKey) {
                setStatus("Please restart the station");
                LicenseMgr.updateLicense(this);
            } else if (Flags.isUserDefined1(this, p)) {
                makeCode();
                // The restart request is only raised when an option edit actually changes the
                // code. The file is updated either way.
                if (!code.equals(getProductCode())) {
                    setStatus("Please restart the station");
                }
                setProductCode(code);
                LicenseMgr.updateLicense(this);
            }
        }
        super.changed(p, cx);
    }

    private static BIcon icon = BIcon.std("lock.png");

    public BIcon getIcon() {
        return icon;
    }


    public void started() throws Exception {
        // Errors while loading the file are swallowed, so start continues with the current
        // property values.
        starting = true;
        try {
            LicenseMgr.loadLicense(this);
        } catch (Exception e) {
        }

        // Computed after loading, so the code reflects any options just read from the file.
        makeCode();
        setProductCode(code);

        if (getVersion() == 0)
            setVersion(1);

        starting = false;
        super.started();
    }

    public final String toString(Context cx) {
        if (!getStatus().equals("")) {
            return getStatus();
        }

        return super.toString(cx);
    }

    /**
     * The module name is also the product id under which LicenseMgr files this component.
     */
    protected String getId() {
        return getType().getModule().getModuleName();
    }

    protected Map getOptions() {
        // A TreeMap sorts options by property name, so makeCode joins them in the same order
        // whatever the property order is.
        TreeMap ret = new TreeMap();
        Property[] props = getPropertiesArray();
        for (int i = props.length; --i >= 0;) {
            if (Flags.isUserDefined1(this, props[i])) {
                ret.put(props[i].getName(), get(props[i]));
            }
        }
        return ret;
    }

    protected void makeCode() {
        // Option values are appended as their string form. Example: host h1, id tenant and options
        // a="x y", b="on" give h1:tenant:x y:on, which becomes H1:TENANT:X-Y:0N after
        // upper-casing, spaces to dashes and O to zero.
        code = LicenseMgr.getHostId() + ":" + getId();
        Map m = getOptions();
        Iterator i = m.keySet().iterator();
        while (i.hasNext()) {
            code += ":" + m.get(i.next());
        }

        code = code.toUpperCase();
        code = code.replace(' ', '-');
        code = code.replace('O', '0');
    }

    protected void setOption(String key, String value) {
        try {
            // The text is decoded with the type of the property's current value. On failure the
            // trace is printed and the property keeps its value.
            BSimple s = (BSimple) get(key);
            BSimple neu = (BSimple) s.decodeFromString(value);
            set(key, neu);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Null until makeCode first runs during started().
     */
    protected String code = null;
    /**
     * Starts true so any changes before started() completes are not written back.
     */
    private boolean starting = true;
}
