// Stand-in for the host framework: an int value.
package javax.baja.sys;

public final class BInteger
  extends BNumber
{
  public static final BInteger DEFAULT = new BInteger(0);

  public static BInteger make(int i) { return new BInteger(i); }

  private BInteger(int v) { this.v = v; }

  public int getInt() { return v; }

  public long getLong() { return v; }

  public double getDouble() { return v; }

  public BObject decodeFromString(String s) { return make(Integer.parseInt(s.trim())); }

  public boolean equals(Object o) { return o instanceof BInteger && ((BInteger)o).v == v; }

  public int hashCode() { return v; }

  public String toString() { return String.valueOf(v); }

  private final int v;
}
