// Stand-in for the host framework: permissions per category index, or super user.
package javax.baja.security;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BPermissionsMap
  extends BSimple
{
  public static final BPermissionsMap SUPER_USER = new BPermissionsMap(null);

  /** Entry i holds the permissions in category i. */
  public static BPermissionsMap make(BPermissions[] p) { return new BPermissionsMap(p.clone()); }

  private BPermissionsMap(BPermissions[] p) { this.p = p; }

  /** Reads "super" or "i=perms,..." as written by toString. */
  public BObject decodeFromString(String s)
  {
    if (s.equals("super")) return SUPER_USER;
    List<BPermissions> list = new ArrayList<>();
    for (String part : s.split(","))
    {
      int eq = part.indexOf('=');
      if (eq < 0) continue;
      int i = Integer.parseInt(part.substring(0, eq).trim());
      while (list.size() <= i) list.add(null);
      list.set(i, BPermissions.make(part.substring(eq + 1)));
    }
    return make(list.toArray(new BPermissions[0]));
  }

  public boolean equals(Object o) { return o instanceof BPermissionsMap && o.toString().equals(toString()); }

  public int hashCode() { return toString().hashCode(); }

  public String toString()
  {
    if (p == null) return "super";
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < p.length; i++)
      if (p[i] != null) s.append(s.length() > 0 ? "," : "").append(i).append('=').append(p[i]);
    return s.toString();
  }

  private final BPermissions[] p;
}
