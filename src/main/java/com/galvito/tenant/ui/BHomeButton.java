/*
 * Binds the button to the Workbench shell's home command when the widget starts, so pressing it
 * runs the shell's own home action.
 */
package com.galvito.tenant.ui;

import com.tridium.workbench.shell.BNiagaraWbShell;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;

/**
 *  BHomeButton is an implementation of a home button.
  */
public class BHomeButton 
  extends BButton
{

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BHomeButton.class);

  public void started()
    throws Exception
  {
    super.started();
    // The cast requires a Niagara Workbench shell; with no shell the button is left without a
    // command.
    BNiagaraWbShell shell = (BNiagaraWbShell)getShell();
    if (shell != null) {
      setCommand(shell.commands.home, false, false);
    }
  }
}
