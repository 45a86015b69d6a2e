// Stand-in for the host framework: a pane laying its children out in a row.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BFlowPane
  extends BWidget
{
  public BFlowPane() {}
}
