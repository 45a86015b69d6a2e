// Stand-in for the host framework: a station user; its username is its slot name in the user service.
package javax.baja.user;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.security.BPasswordCache;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.web.BWebProfileConfig;

public class BUser
  extends BComponent
{
  public static final Property fullName = newProperty(0, "", null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property expiration = newProperty(0, BAbsTime.NULL, null);
  public static final Property email = newProperty(0, "", null);
  public static final Property roles = newProperty(0, "", null);
  public static final Property homePage = newProperty(0, BOrd.NULL, null);
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public static final Property authenticator = newProperty(0, new BPasswordCache(), null);
  public static final Property webProfileConfig = newProperty(0, new BWebProfileConfig(), null);

  public BUser() {}

  /** The slot name, unescaped ("" while the user sits in no container). */
  public String getUsername()
  {
    String n = getName();
    return n == null ? "" : SlotPath.unescape(n);
  }

  public BOrd getHomePage() { return (BOrd)get(homePage); }

  public void setHomePage(BOrd o) { set(homePage, o, null); }

  public String getEmail() { return getString(email); }

  public void setEmail(String s) { setString(email, s, null); }

  public String getFullName() { return getString(fullName); }

  public void setFullName(String s) { setString(fullName, s, null); }

  public boolean getEnabled() { return getBoolean(enabled); }

  public void setEnabled(boolean b) { setBoolean(enabled, b, null); }

  public BAbsTime getExpiration() { return (BAbsTime)get(expiration); }

  public void setExpiration(BAbsTime t) { set(expiration, t, null); }

  public String getRoles() { return getString(roles); }

  public void setRoles(String r) { setString(roles, r, null); }

  /** The BPasswordCache (a BPasswordAuthenticator) holding the password. */
  public BValue getAuthenticator() { return get(authenticator); }

  public BFacets getFacets() { return (BFacets)get(facets); }

  public void setFacets(BFacets f) { set(facets, f, null); }
}
