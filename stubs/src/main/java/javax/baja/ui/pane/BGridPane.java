// Stand-in for the host framework: a pane laying its children out in a grid of columns.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

public class BGridPane
  extends BWidget
{
  public BGridPane() { this(2); }

  public BGridPane(int columns) { this.columns = columns; }

  public void setColumnGap(double g) { columnGap = g; }

  public void setUniformColumnWidth(boolean b) { uniform = b; }

  public void setHalign(BHalign h) { halign = h; }

  private final int columns;
  private double columnGap;
  private boolean uniform;
  private BHalign halign;
}
