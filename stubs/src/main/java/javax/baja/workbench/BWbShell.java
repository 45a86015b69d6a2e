// Stand-in for the host framework: the workbench shell; hyperlink resolves an ord and makes it the active target.
package javax.baja.workbench;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.ui.BWidgetShell;

public class BWbShell
  extends BWidgetShell
{
  public BWbShell() {}

  /** The target of the ord last hyperlinked to, or null. */
  public OrdTarget getActiveOrdTarget() { return active; }

  public void hyperlink(BOrd ord) throws Exception { active = ord.resolve(null); }

  private volatile OrdTarget active;
}
