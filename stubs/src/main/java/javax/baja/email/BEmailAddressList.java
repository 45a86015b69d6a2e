// Stand-in for the host framework: a list of email addresses ("a@b.c;d@e.f", read also with commas).
package javax.baja.email;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BEmailAddressList
  extends BSimple
{
  public static final BEmailAddressList NULL = new BEmailAddressList(new BEmailAddress[0]);

  /** Reads addresses separated by ';' or ','. */
  public static BEmailAddressList make(String s)
  {
    List<BEmailAddress> list = new ArrayList<>();
    if (s != null)
      for (String part : s.split("[;,]")) if (!part.trim().isEmpty()) list.add(BEmailAddress.make(part));
    return make(list.toArray(new BEmailAddress[0]));
  }

  static BEmailAddressList make(BEmailAddress[] a) { return a.length == 0 ? NULL : new BEmailAddressList(a.clone()); }

  private BEmailAddressList(BEmailAddress[] a) { this.a = a; }

  public boolean isNull() { return a.length == 0; }

  public String encodeToString() { return toString(); }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BEmailAddressList && o.toString().equals(toString()); }

  public int hashCode() { return toString().hashCode(); }

  public String toString()
  {
    StringBuilder s = new StringBuilder();
    for (BEmailAddress e : a) s.append(s.length() > 0 ? ";" : "").append(e);
    return s.toString();
  }

  private final BEmailAddress[] a;
}
