/*
 * Licenses one instance of the tenant billing service, with several instances on a host told apart
 * by an instance number. A static map shared by every BTbsLicense, touched only under the class
 * lock, records which object holds each number: makeCode claims a number and builds the code from
 * it, and stopped releases it.
 */
package com.galvito.tenant;

import com.galvito.tenant.license.BAbstractLicense;
import com.galvito.tenant.license.LicenseMgr;

import java.util.TreeMap;

import javax.baja.sys.Action;
import javax.baja.sys.BInteger;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * License for the tenant billing service. The license code is built
 * from the host id, the license id with its instance number and the
 * number of suites.
 */
public final class BTbsLicense extends BAbstractLicense {

    public static final Property instance = newProperty(268435524, 1, null);

    public int getInstance() {
        return getInt(instance);
    }

    public void setInstance(int v) {
        setInt(instance, v, null);
    }

    public static final Property suites = newProperty(268435456, 10, null);

    public int getSuites() {
        return getInt(suites);
    }

    public void setSuites(int v) {
        setInt(suites, v, null);
    }

    public static final Action resetInstance = newAction(0, null);

    public void resetInstance() {
        invoke(resetInstance, null, null);
    }

    public static final Action setInstanceNum = newAction(4, BInteger.make(1), null);

    public void setInstanceNum(BInteger arg) {
        invoke(setInstanceNum, arg, null);
    }

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BTbsLicense.class);

    ////////////////////////////////////////////////////////////////
    // Actions
    ////////////////////////////////////////////////////////////////

    public void doResetInstance() {
        setInstance(1);
    }

    public void doSetInstanceNum(BInteger arg) {
        setInstance(arg.getInt());
    }

    ////////////////////////////////////////////////////////////////
    // lifecycle
    ////////////////////////////////////////////////////////////////

    public void stopped() throws Exception {
        synchronized (BTbsLicense.class) {
            // Only the owning object removes the entry, so stopping a duplicate does not free the
            // number held by the running instance.
            if (instances.get(getInstance() + "") == this) {
                instances.remove(getInstance() + "");
            }
        }
        super.stopped();
    }

    ////////////////////////////////////////////////////////////////
    // BAbstractLicense
    ////////////////////////////////////////////////////////////////

    protected String getId() {
        return super.getId() + ":" + getInstance();
    }

    protected void makeCode() {
        //make sure the instance is valid
        synchronized (BTbsLicense.class) {
            int inst = getInstance();
            // Only the default instance 1 is moved: it climbs to the first free number, so with 1
            // and 2 taken it becomes 3; any other number is kept as set.
            if (inst == 1) {
                while (instances.get(inst + "") != null) ++inst;
                if (inst != getInstance()) setInstance(inst);
            }
            Object o = instances.get(inst + "");
            // A number held by another object leaves this license with the duplicate message as
            // its code and reports it through the parent's configFail.
            if (o != null && o != this) {
                BTenantBilling tbs = (BTenantBilling) getParent();
                code = "Unlicensed: Duplicate Instance";
                tbs.configFail(code);
                return;
            }
            instances.put(inst + "", this);
        }

        //now build the code
        code = LicenseMgr.getHostId() + ":" + getId() + ":" + getSuites();
        // Normalizes the code: uppercase, spaces to dashes, then letter O to zero, so "host o"
        // becomes "HOST-0".
        code = code.toUpperCase();
        code = code.replace(' ', '-');
        code = code.replace('O', '0');
    }

    ////////////////////////////////////////////////////////////////
    // Attributes
    ////////////////////////////////////////////////////////////////

    private static TreeMap instances = new TreeMap();

}
