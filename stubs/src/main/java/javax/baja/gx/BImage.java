// Stand-in for the host framework: an image named by an ord; its size is read from the file, rotation turns its bounds.
package javax.baja.gx;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BImage
  extends BSimple
{
  public static final BImage NULL = new BImage(null, 0);

  public static BImage make(BOrd ord) { return ord == null || ord.isNull() ? NULL : new BImage(ord.toString(), 0); }

  public static BImage make(BIcon icon) { return new BImage(icon.toString(), 0); }

  private BImage(String ord, double angle)
  {
    this.ord = ord;
    this.angle = angle;
  }

  public double getWidth() { return size()[0]; }

  public double getHeight() { return size()[1]; }

  /** The same picture turned: a rotation grows the bounds, a translation leaves them. */
  public BImage transform(BTransform t) { return t.angle == 0 ? this : new BImage(ord, angle + t.angle); }

  /** Width and height of the file (0 if it cannot be read), as bounds of the rotated picture. */
  private synchronized double[] size()
  {
    if (size == null)
    {
      double w = 0, h = 0;
      try
      {
        BObject f = ord == null ? null : BOrd.make(ord).get();
        if (f instanceof BIFile)
        {
          try (InputStream in = ((BIFile)f).getInputStream())
          {
            BufferedImage img = ImageIO.read(in);
            if (img != null) { w = img.getWidth(); h = img.getHeight(); }
          }
        }
      }
      catch (Exception e) {}
      double r = Math.toRadians(angle);
      double c = Math.abs(Math.cos(r)), s = Math.abs(Math.sin(r));
      size = new double[] { w * c + h * s, w * s + h * c };
    }
    return size;
  }

  /** The turn of a transformed picture, in degrees (the browser graphics draw it turned). */
  public double getAngle() { return angle; }

  public BObject decodeFromString(String s) { return make(BOrd.make(s)); }

  public String toString() { return ord == null ? "null" : ord; }

  private final String ord;
  private final double angle;
  private double[] size;
}
