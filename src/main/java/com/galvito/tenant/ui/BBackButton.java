/*
 * Binds the button to the Workbench shell's back command when the widget starts, so pressing it
 * runs the shell's own back action.
 */
package com.galvito.tenant.ui;

import com.tridium.workbench.shell.BNiagaraWbShell;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;

/**
 *  BBackButton is an implementation of a back button.
  */
public class BBackButton 
  extends BButton
{

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BBackButton.class);
  public void started()
    throws Exception
  {
    super.started();
    BNiagaraWbShell shell = (BNiagaraWbShell)getShell();
    // With no shell the button is left without a command; the cast above throws if the shell is
    // not a Niagara Workbench shell.
    if (shell != null) {
      setCommand(shell.commands.back, false, false);
    }
  }
}
