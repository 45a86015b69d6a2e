// Stand-in for the host framework: a color value (named constants only; nothing is painted).
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BColor
  extends BSimple
{
  public static final BColor transparent = new BColor("#00000000");
  public static final BColor white = new BColor("#ffffff");

  private BColor(String s) { this.s = s; }

  public String toString() { return s; }

  private final String s;
}
