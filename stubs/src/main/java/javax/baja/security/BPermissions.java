// Stand-in for the host framework: a set of permission letters (r, w, i ...).
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BPermissions
  extends BSimple
{
  public static BPermissions make(String s) { return new BPermissions(s == null ? "" : s); }

  private BPermissions(String s) { this.s = s; }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BPermissions && ((BPermissions)o).s.equals(s); }

  public int hashCode() { return s.hashCode(); }

  public String toString() { return s; }

  private final String s;
}
