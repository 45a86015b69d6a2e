// Stand-in for the host framework: a mouse event at a point of a widget.
package javax.baja.ui.event;

public class BMouseEvent
{
  public BMouseEvent(double x, double y)
  {
    this.x = x;
    this.y = y;
  }

  public double getX() { return x; }

  public double getY() { return y; }

  private final double x;
  private final double y;
}
