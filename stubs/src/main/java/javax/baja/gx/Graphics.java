// Stand-in for the host framework: the drawing surface a widget paints on (never drawn on here).
package javax.baja.gx;

public interface Graphics
{
  void drawImage(BImage img, double x, double y);
}
