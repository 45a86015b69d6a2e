// Stand-in for the host framework: a widget: a component with visible/enabled flags, a shell above it and a preferred size; nothing is painted.
package javax.baja.ui;

import javax.baja.gx.Graphics;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.ui.event.BMouseEvent;

public class BWidget
  extends BComponent
{
  public static final Property visible = newProperty(0, true, null);
  public static final Property enabled = newProperty(0, true, null);

  public BWidget() {}

  /** The shell above this widget: parents are walked up, from a window on to its owner. */
  public BWidgetShell getShell()
  {
    BComplex c = this;
    while (c != null)
    {
      if (c instanceof BWidgetShell) return (BWidgetShell)c;
      c = c instanceof BWindow && ((BWindow)c).owner != null ? ((BWindow)c).owner : c.getParent();
    }
    return null;
  }

  public BWidget getParentWidget()
  {
    BComplex p = getParent();
    return p instanceof BWidget ? (BWidget)p : null;
  }

  public boolean isVisible() { return getBoolean(visible); }

  public void setVisible(boolean b) { setBoolean(visible, b, null); }

  public boolean isEnabled() { return getBoolean(enabled); }

  public void setEnabled(boolean b) { setBoolean(enabled, b, null); }

////////////////////////////////////////////////////////////////
// Layout and painting (headless: a widget's size is its preferred size)
////////////////////////////////////////////////////////////////

  /** Lays the children out again, at once. */
  public void relayout() { doLayout(getChildren(BWidget.class)); }

  /**
   * Does nothing in this stub, unlike the framework's widget, which schedules a repaint.
   */
  public void repaint() {}

  /** Called on animation ticks; no ticks run here. */
  public void animate() {}

  public double getWidth() { return prefWidth; }

  public double getHeight() { return prefHeight; }

  public void computePreferredSize() {}

  public void setPreferredSize(double w, double h)
  {
    prefWidth = w;
    prefHeight = h;
  }

  public double getPreferredWidth() { return prefWidth; }

  public double getPreferredHeight() { return prefHeight; }

  public void doLayout(BWidget[] kids) {}

  public void paint(Graphics g) {}

////////////////////////////////////////////////////////////////
// Input
////////////////////////////////////////////////////////////////

  public boolean receiveInputEvents() { return false; }

  public void mousePressed(BMouseEvent e) {}

  public void mouseEntered(BMouseEvent e) {}

  public void mouseExited(BMouseEvent e) {}

  public void setMouseCursor(MouseCursor c) { cursor = c; }

  private double prefWidth;
  private double prefHeight;
  private MouseCursor cursor = MouseCursor.normal;
}
