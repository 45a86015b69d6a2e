// Stand-in for the host framework: one email address ("a@b.c").
package javax.baja.email;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BEmailAddress
  extends BSimple
{
  public static final BEmailAddress NULL = new BEmailAddress("");

  public static BEmailAddress make(String s) { return s == null || s.trim().isEmpty() ? NULL : new BEmailAddress(s.trim()); }

  private BEmailAddress(String s) { this.s = s; }

  public boolean isNull() { return s.isEmpty(); }

  public String encodeToString() { return s; }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BEmailAddress && ((BEmailAddress)o).s.equals(s); }

  public int hashCode() { return s.hashCode(); }

  public String toString() { return s; }

  private final String s;
}
