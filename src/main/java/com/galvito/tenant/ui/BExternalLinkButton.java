/*
 * Turns the button into a hyperlink driven by the component the Workbench shell is showing. If
 * that component's hasExternalLink property is true, the button gets a command built from its
 * externalLinkImage, externalLinkText and externalLinkOrd slots; otherwise the button is hidden.
 */
package com.galvito.tenant.ui;

import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.commands.HyperlinkCommand;
import javax.baja.workbench.BWbShell;

/**
 *  BExternalLinkButton is an implementation of a link button.
  */
public class BExternalLinkButton 
  extends BButton
{

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BExternalLinkButton.class);

  public void started()
    throws Exception
  {
    super.started();
    // If any step throws, for example because the shell is not a BWbShell or a slot is missing,
    // the exception is dropped and the button keeps the state it had up to that point.
    try {
      BWbShell shell = (BWbShell)getShell();
      BComponent c = (BComponent)shell.getActiveOrdTarget().get();
      // A shell with no active component hides the button.
      if (c == null) {
        this.setVisible(false);
      } else {
        // Leased so the link slots are loaded before they are read.
        c.lease(1);
        if (!c.getBoolean(c.getProperty("hasExternalLink"))) {
          setVisible(false);
        } else {
          HyperlinkCommand link = new HyperlinkCommand(
            this, 
            BImage.make((BOrd)c.get("externalLinkImage")),
            c.getString(c.getProperty("externalLinkText")),
            (BOrd)c.get("externalLinkOrd")
          );
          setCommand(link, true, true);
        }
      }
    } catch (Exception e) {
    }
  }
}
