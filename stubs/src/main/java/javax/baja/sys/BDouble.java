// Stand-in for the host framework: a double value; text follows the precision facet.
package javax.baja.sys;

public final class BDouble
  extends BNumber
{
  public static final BDouble DEFAULT = new BDouble(0);
  public static final BDouble NaN = new BDouble(Double.NaN);

  public static BDouble make(double d) { return new BDouble(d); }

  private BDouble(double v) { this.v = v; }

  public double getDouble() { return v; }

  public long getLong() { return (long)v; }

  public BObject decodeFromString(String s) { return make(Double.parseDouble(s.trim())); }

  public boolean equals(Object o) { return o instanceof BDouble && Double.compare(((BDouble)o).v, v) == 0; }

  public int hashCode() { return Double.hashCode(v); }

  public String toString() { return String.valueOf(v); }

  /** Formatted with the facets' precision when the context carries one. */
  public String toString(Context cx)
  {
    BObject p = cx == null || cx.getFacets() == null ? null : cx.getFacets().get(BFacets.PRECISION);
    if (p instanceof BNumber) return String.format("%." + ((BNumber)p).getLong() + "f", v);
    return toString();
  }

  private final double v;
}
