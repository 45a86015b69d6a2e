// Stand-in for the host framework: the browser shell of a px page, showing one target.
package com.tridium.hx.px;

import javax.baja.naming.OrdTarget;
import javax.baja.ui.BWidgetShell;

public class BHxWidgetShell
  extends BWidgetShell
{
  public BHxWidgetShell(OrdTarget target) { this.target = target; }

  public OrdTarget getActiveOrdTarget() { return target; }

  private final OrdTarget target;
}
