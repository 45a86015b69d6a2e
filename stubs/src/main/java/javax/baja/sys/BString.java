// Stand-in for the host framework: a string value.
package javax.baja.sys;

public final class BString
  extends BSimple
{
  public static final BString DEFAULT = new BString("");

  public static BString make(String s) { return new BString(s); }

  private BString(String v) { this.v = v; }

  public String getString() { return v; }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BString && ((BString)o).v.equals(v); }

  public int hashCode() { return v.hashCode(); }

  public String toString() { return v; }

  private final String v;
}
