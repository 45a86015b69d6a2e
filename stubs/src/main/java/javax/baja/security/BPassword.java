// Stand-in for the host framework: a password (kept as plain text here; printed masked).
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BPassword
  extends BSimple
{
  public static BPassword make(String s) { return new BPassword(s == null ? "" : s); }

  private BPassword(String s) { this.s = s; }

  public String encodeToString() { return s; }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BPassword && ((BPassword)o).s.equals(s); }

  public int hashCode() { return s.hashCode(); }

  public String toString() { return "********"; }

  private final String s;
}
