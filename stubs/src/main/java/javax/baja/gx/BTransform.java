// Stand-in for the host framework: a 2D transform (a translation or a rotation in degrees).
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BTransform
  extends BSimple
{
  public static BTransform makeTranslate(double x, double y) { return new BTransform(0, x, y); }

  public static BTransform makeRotate(double angle) { return new BTransform(angle, 0, 0); }

  private BTransform(double angle, double x, double y)
  {
    this.angle = angle;
    this.x = x;
    this.y = y;
  }

  /** SVG style text: rotate(deg) or translate(x,y). */
  public String toString() { return angle != 0 ? "rotate(" + angle + ")" : "translate(" + x + "," + y + ")"; }

  final double angle;
  final double x;
  final double y;
}
