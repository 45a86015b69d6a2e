// Stand-in for the host framework: the workbench shell with history; back and home commands revisit ords opened before.
package com.tridium.workbench.shell;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.user.BUser;
import javax.baja.workbench.BWbShell;

public class BNiagaraWbShell
  extends BWbShell
{
  public BNiagaraWbShell() {}

  /** The workbench user opens in a browser, with the bars of the user's web profile. */
  public BNiagaraWbShell(BUser user) { super(user); }

  public final Commands commands = new Commands();

  public void hyperlink(BOrd ord) throws Exception
  {
    super.hyperlink(ord);
    synchronized (history) { history.add(ord); }
  }

  /** The shell's commands. */
  public final class Commands
  {
    /** Goes to the ord opened before the current one. */
    public final Command back = new Command(BNiagaraWbShell.this, "Back")
    {
      public CommandArtifact doInvoke() throws Exception
      {
        BOrd prev;
        synchronized (history)
        {
          if (history.size() < 2) return null;
          history.remove(history.size() - 1);
          prev = history.remove(history.size() - 1);
        }
        hyperlink(prev);
        return null;
      }
    };

    /** Goes to the first ord this shell opened. */
    public final Command home = new Command(BNiagaraWbShell.this, "Home")
    {
      public CommandArtifact doInvoke() throws Exception
      {
        BOrd first;
        synchronized (history)
        {
          if (history.isEmpty()) return null;
          first = history.get(0);
        }
        hyperlink(first);
        return null;
      }
    };
  }

  private final List<BOrd> history = new ArrayList<>();
}
