// Stand-in for the host framework: a pane with a center and edge widgets (children "center", "bottom").
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BEdgePane
  extends BWidget
{
  public BEdgePane() {}

  public void setCenter(BWidget w) { put("center", w); }

  public void setBottom(BWidget w) { put("bottom", w); }

  private void put(String name, BWidget w)
  {
    if (get(name) != null) remove(name);
    if (w != null) add(name, w);
  }
}
