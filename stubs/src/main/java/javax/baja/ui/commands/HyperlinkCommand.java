// Stand-in for the host framework: a command that hyperlinks the owner's workbench shell to an ord.
package javax.baja.ui.commands;

import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;

public class HyperlinkCommand
  extends Command
{
  public HyperlinkCommand(BWidget owner, BImage icon, String label, BOrd ord)
  {
    super(owner, label, icon, null, null);
    this.target = owner;
    this.ord = ord;
  }

  public CommandArtifact doInvoke() throws Exception
  {
    BWidgetShell shell = target.getShell();
    if (shell instanceof BWbShell) ((BWbShell)shell).hyperlink(ord);
    return null;
  }

  private final BWidget target;
  private final BOrd ord;
}
