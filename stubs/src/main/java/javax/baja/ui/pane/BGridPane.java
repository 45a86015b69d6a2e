// Stand-in for the host framework: a pane laying its children out in a grid of columnCount columns.
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

public class BGridPane
  extends BWidget
{
  public static final Property columnCount = newProperty(0, 2, null);

  public BGridPane() {}

  public BGridPane(int columns) { setColumnCount(columns); }

  public int getColumnCount() { return getInt(columnCount); }

  public void setColumnCount(int n) { setInt(columnCount, n, null); }

  public void setColumnGap(double g) { columnGap = g; }

  public void setUniformColumnWidth(boolean b) { uniform = b; }

  public void setHalign(BHalign h) { halign = h; }

  private double columnGap;
  private boolean uniform;
  private BHalign halign;
}
