/*
 * Stores license data for license components in one XML file, ^license.galvito, in the station
 * file space. loadLicense copies a product's key and options from the file into the component, or
 * adds the component as a new product. updateLicense merges the component's current key and
 * options into its entry and rewrites the file. Both read the whole file through load and write it
 * through save, and they are synchronized so one read-modify-write finishes before the next
 * begins.
 */
package com.galvito.tenant.license;

import com.tridium.platform.BSystemPlatformService;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XWriter;

/**
 *
 * LicenseMgr reads and writes the license keys
 * stored in the station's license file.
 */
public class LicenseMgr {

    /**
     * Holds only static methods and is never instantiated.
     */
    private LicenseMgr() {
    }

    public static synchronized void loadLicense(BAbstractLicense base) {

        try {
            License l = load(base);
            Product p = l.getProduct(base.getId());

            // With no entry for this id, the component's own key and options become the stored
            // product.
            if (p == null) {
                l.setProduct(updateProduct(base, new Product(base.getId(), base.getLicenseKey())));
                save(base, l);
            } else {
                // A product read from the file has key "" when the attribute is absent. It is
                // copied anyway, and changed() ignores it while the component is starting.
                if (p.key != null) {
                    base.setLicenseKey(p.key);
                }
                Iterator i = p.options.keySet().iterator();
                while (i.hasNext()) {
                    String key = (String) i.next();
                    base.setOption(key, (String) p.options.get(key));
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public static String getHostId() {
        return ((BSystemPlatformService) Sys.getService(BSystemPlatformService.TYPE)).getHostId();
    }

    public static synchronized void updateLicense(BAbstractLicense base) {

        try {
            License l = load(base);
            Product p = l.getProduct(base.getId());

            if (p == null) {
                // The stored key survives when the component's key is empty, because updateProduct
                // only overwrites with a non-empty key.
                l.setProduct(updateProduct(base, new Product(base.getId(), base.getLicenseKey())));
            } else {
                l.setProduct(updateProduct(base, p));
            }

            save(base, l);

        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    protected static License load(BAbstractLicense base) throws Exception {

        BIFile sys = (BIFile) BOrd.make("file:^").resolve(base, null).get();
        FilePath path = new FilePath("^license.galvito");
        BIFile file = sys.getFileSpace().makeFile(path);

        // An empty file is first written with just the host id and an empty current element, and
        // an empty License is returned.
        if (file.getSize() == 0) {
            License l = new License();
            l.hid = getHostId();
            XElem e = encodeLicense(l);
            OutputStream out = file.getOutputStream();
            XWriter w = new XWriter(out);
            e.write(w);
            w.close();
            return l;
        }

        XParser p = XParser.make(file.getInputStream());
        return decodeLicense(p.parse(true));
    }

    protected static License decodeLicense(XElem e) {
        License ret = new License();
        ret.hid = e.get("hid", null);

        // Every child of current is decoded as one product. Scanning backwards means the first of
        // two same-named elements wins.
        e = e.elem("current");
        XElem[] products = e.elems();

        for (int i = products.length; --i >= 0;) {
            ret.setProduct(decodeProduct(products[i]));
        }

        return ret;
    }

    protected static Product decodeProduct(XElem e) {
        // The element name is the product id and each child element is one option, with its name
        // and text.
        Product ret = new Product(e.name(), e.get("key", ""));
        XElem[] options = e.elems();
        for (int i = options.length; --i >= 0;) {
            ret.setOption(options[i].name(), options[i].string());
        }
        return ret;
    }

    /**
     * Produces license (hid, version 1) containing current, which holds one element per product in
     * id order.
     */
    protected static XElem encodeLicense(License l) {

        XElem ret = new XElem("license");
        ret.setAttr("hid", l.hid);
        ret.setAttr("version", "1");

        XElem cur = new XElem("current");

        ret.addContent(cur);

        Iterator it = l.products.keySet().iterator();
        while (it.hasNext())
            cur.addContent(encodeProduct(l.getProduct((String) it.next())));

        return ret;
    }

    protected static XElem encodeProduct(Product p) {

        String id = p.id;
        XElem ret = new XElem(id);

        // An id with a colon after its first character uses the part before the colon as a
        // namespace prefix, which is declared on the element.
        if (id.indexOf(":") > 0) {
            String ns = id.substring(0, id.indexOf(":"));
            ret.defineNs(ns, "http://www.vendor.example/" + ns);
        }

        // A null key is omitted, so reading the file back gives "".
        if (p.key != null) {
            ret.setAttr("key", p.key);
        }

        Iterator it = p.options.keySet().iterator();
        while (it.hasNext()) {
            String option = (String) it.next();
            XElem opt = new XElem(option);
            opt.addText(p.getOption(option));
            ret.addContent(opt);
        }

        return ret;
    }

    /**
     * Rewrites the whole file from the License, replacing anything written since it was loaded.
     */
    protected static void save(BAbstractLicense base, License license) throws Exception {
        BIFile sys = (BIFile) BOrd.make("file:^").resolve(base, null).get();
        FilePath path = new FilePath("^license.galvito");
        BIFile file = sys.getFileSpace().makeFile(path);

        XElem e = encodeLicense(license);
        OutputStream out = file.getOutputStream();
        XWriter w = new XWriter(out);
        e.write(w);
        w.close();
    }

    /**
     * Options are stored with encodeToString, the form that BAbstractLicense.setOption decodes
     * with decodeFromString.
     */
    protected static Product updateProduct(BAbstractLicense base, Product p) throws Exception {

        p.id = base.getId();
        String key = base.getLicenseKey();
        if (!key.equals(""))
            p.key = key;

        Map options = base.getOptions();
        Iterator it = options.keySet().iterator();
        while (it.hasNext()) {
            String option = (String) it.next();
            String val = ((BSimple) options.get(option)).encodeToString();
            p.setOption(option, val);
        }

        return p;
    }


    /**
     * Decoded file contents: the host id and products keyed by id.
     */
    static public class License {

        public Product getProduct(String id) {
            return (Product) products.get(id);
        }

        public void setProduct(Product p) {
            products.put(p.id, p);
        }

        public String hid;
        public TreeMap products = new TreeMap();
    }

    static public class Product {

        public Product(String id, String key) {
            this.id = id;
            this.key = key;
        }

        public String getOption(String name) {
            // Guards against options having been set to null through the public field.
            if (options == null) {
                return null;
            }

            return (String) options.get(name);
        }

        public void setOption(String name, String value) {

            if (options == null)
                options = new TreeMap();
            options.put(name, value);
        }

        public String id;
        public String key;
        public Map options = new TreeMap();
    }

}
