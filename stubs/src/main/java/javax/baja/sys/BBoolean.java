// Stand-in for the host framework: a boolean value.
package javax.baja.sys;

public final class BBoolean
  extends BSimple
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;

  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  private BBoolean(boolean v) { this.v = v; }

  public boolean getBoolean() { return v; }

  public BObject decodeFromString(String s) { return make(Boolean.parseBoolean(s.trim())); }

  public String toString() { return String.valueOf(v); }

  private final boolean v;
}
