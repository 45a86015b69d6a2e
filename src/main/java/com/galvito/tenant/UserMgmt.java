/*
 * Manages station user accounts tied to a suite or billing component. addUser creates or reuses a
 * user filed under the path from makePath and points its home page at a view on that component.
 * getUsers and updateUsers form a round trip: getUsers hands out copies of the users whose home
 * page resolves to the component, and updateUsers writes edits of those copies back onto the
 * service's users, matched by username.
 */
package com.galvito.tenant;

import com.galvito.tenant.ui.BTbsProfile;
import com.galvito.tenant.util.UserUtils;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.security.BPasswordCache;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.BWebProfileConfig;

public class UserMgmt {

    public static void addUser(BComponent tbsObject, BString name, boolean owner) {

        BUserService svc = BUserService.getService();

        // An existing login blocks the add unless it is a BTbsUser whose home page cannot be read.
        // Any user of another type always counts as taken.
        BUser u = (BUser) svc.get(name.getString());
        if (u != null) {

            boolean taken = true;
            try {
                if (u instanceof BTbsUser) {
                    u.getHomePage();
                }
            } catch (Exception x) {
                taken = false;
            }

            if (taken)
                throw new IllegalArgumentException("Login already in use.");
        }

        // Here u is either null or a BTbsUser whose home page failed. Only the null case creates a
        // new user; the broken one is reused and repaired below.
        BTbsUser user = (BTbsUser) u;

        if (user == null) {
            user = new BTbsUser();
            UserUtils.addUser(makePath(tbsObject), name.getString(), user);
        }

        // Runs for both new and reused users, so a reused account is re-pointed at this component.
        // The owner flag picks the manager view only for suites.
        user.setHomePage(getHomePage(tbsObject, BBoolean.make(owner)));

        // Puts a fresh profile config typed to BTbsProfile on the user's existing web profile
        // property.
        Property prop = getWebProfile(user);
        BWebProfileConfig profile = new BWebProfileConfig();
        profile.setTypeSpec(BTbsProfile.TYPE.getTypeSpec());
        user.set(prop, profile);
    }

    public static BOrd getHomePage(BComponent tbsObject, BBoolean manager) {

        // A suite gives SuiteMgrHome when manager is true and SuiteHome otherwise. Any other
        // component gives OwnerHome whatever manager holds.
        if (tbsObject instanceof BSuite) {
            if (manager.getBoolean())
                return BOrd.make("station:|" + tbsObject.getHandleOrd() + "|view:SuiteMgrHome");
            return BOrd.make("station:|" + tbsObject.getHandleOrd() + "|view:SuiteHome");
        }
        return BOrd.make("station:|" + tbsObject.getHandleOrd() + "|view:OwnerHome");
    }

    public static BTenantBilling getTenantBilling(BObject object) {

        // A user is swapped for the object its home page ord points at, so a suite user maps to
        // the suite's owner. Anything that is neither a suite nor billing gives null.
        if (object instanceof BUser) {
            object = ((BUser) object).getHomePage().get(object);
        }

        if (object instanceof BSuite) {
            return ((BSuite) object).getOwner();
        } else if (object instanceof BTenantBilling) {
            return (BTenantBilling) object;
        }

        return null;
    }

    public static BUserService getUserService() {
        return BUserService.getService();
    }

    public static BComponent getUsers(BComponent tbsObject) {

        BUserService svc = BUserService.getService();
        BUser[] kids = UserUtils.getUsers(makePath(tbsObject));

        BComponent ret = new BComponent();
        // Keeps only users whose home page resolves to this exact component, as copies in a new
        // container. A user whose home page fails to resolve is logged and left out rather than
        // aborting the listing.
        for (int i = 0; i < kids.length; i++) {
            try {
                if (kids[i].getHomePage().resolve(tbsObject).getComponent() == tbsObject) {
                    ret.add(kids[i].getName(), kids[i].newCopy(true));
                }
            } catch (Exception x) {
                Log.getLog("TenantEye").warning("Cannot resolve home page of user: " + kids[i].getUsername());
            }

        }
        return ret;
    }

    public static Property getWebProfile(BUser user) {

        Property[] props = user.getPropertiesArray();
        // Scans from the last property backwards and returns the first BWebProfileConfig-typed one
        // it meets, or null if there is none.
        for (int i = props.length; --i >= 0;) {
            if (props[i].getType() == BWebProfileConfig.TYPE)
                return props[i];
        }
        return null;
    }

    public static String[] makePath(BComponent tbsObject) {

        String[] ret;

        // For example, suite S1 owned by B1 gives {"TenantEye", "B1", "S1"}, and a billing
        // component B1 gives {"TenantEye", "B1"}.
        if (tbsObject instanceof BSuite) {
            BSuite suite = (BSuite) tbsObject;
            BTenantBilling tbs = suite.getOwner();
            ret = new String[]{"TenantEye", tbs.getName(), suite.getName()};
        } else {
            ret = new String[]{"TenantEye", tbsObject.getName()};
        }
        return ret;
    }

    public static void removeUser(BString name) {
        UserUtils.removeUser(name.getString());
    }

    public static void updateUsers(BComponent tbsObject, BComponent users) {

        BUser[] edited = users.getChildren(BUser.class);
        BUserService svc = BUserService.getService();

        // Each edited user must match a service user of type BTbsUser, and both must use a
        // BPasswordCache authenticator. If not, a cast or null error ends the loop, and users
        // earlier in the array stay updated.
        for (int i = 0; i < edited.length; i++) {
            BTbsUser master = (BTbsUser) svc.getUser(edited[i].getUsername());
            master.setEmail(edited[i].getEmail());
            master.setEnabled(edited[i].getEnabled());
            master.setExpiration(edited[i].getExpiration());
            master.setHomePage(edited[i].getHomePage());
            master.setFullName(edited[i].getFullName());

            BPasswordCache userPw = (BPasswordCache) master.getAuthenticator();
            BPasswordCache editedPw = (BPasswordCache) edited[i].getAuthenticator();

            userPw.setPassword(editedPw.getPassword());
            master.setRoles(edited[i].getRoles());
        }
    }
}
