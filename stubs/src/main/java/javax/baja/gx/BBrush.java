// Stand-in for the host framework: a fill (a solid color or an image); nothing is painted.
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BBrush
  extends BSimple
{
  public static BBrush makeSolid(BColor c) { return new BBrush(String.valueOf(c)); }

  public static BBrush makeImage(BImage i) { return new BBrush("image(" + i + ")"); }

  private BBrush(String s) { this.s = s; }

  public String toString() { return s; }

  private final String s;
}
