/*
 * Shows a label that, when pressed, resolves its meter ord against the shell's active component
 * and loads that component into a BFutureEvents view. The view opens in a dialog titled with the
 * meter's title. It sits on a white background with a minimum size of 250 by 100. The cursor
 * becomes a hand over the label, and any failure along the way is reported in an error dialog.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BMeter;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.MouseCursor;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.workbench.BWbShell;

/**
 *  BFutureEventsPopup shows a label, which when clicked opens a popup control.
 *  The display is of all the future events for the current meter.
 */
public class BFutureEventsPopup extends BLabel {

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /** Slot:meter */
  public static final Property meter = newProperty(0, BOrd.NULL, null);

  /**
   * Get the meter slot property.
   * @see com.galvito.tenant.ui.BFutureEventsPopup#meter
   */
  public BOrd getMeter() { return (BOrd)get(meter); }
  /** 
   * Set the meter slot property.
   * @see com.galvito.tenant.ui.BFutureEventsPopup#meter
   */
  public void setMeter(BOrd v) { set(meter, v, null); }

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BFutureEventsPopup.class);

////////////////////////////////////////////////////////////////
// Paintable
////////////////////////////////////////////////////////////////

  public boolean receiveInputEvents() { return true; }

////////////////////////////////////////////////////////////////
// Mouse and Keyboard Methods
////////////////////////////////////////////////////////////////

  public void mousePressed(BMouseEvent event) {
    try {
      // The meter ord is resolved relative to the component the Workbench shell is showing.
      OrdTarget tgt = getMeter().resolve(getSubscription());
      BComponent comp = (BComponent)tgt.get();
      // Leased before loading, so the meter's slots are available to the view.
      comp.lease(2);

      // Load the meter into the future events view.
      BFutureEvents fe = new BFutureEvents();
      // BFutureEvents casts the component to IScheduledMeter while loading; another component type
      // fails there and ends in the error dialog.
      fe.loadValue(comp);

      BBorderPane bp = new BBorderPane(fe);
      bp.setFill(BBrush.makeSolid(BColor.white));

      // Keeps the dialog at least 250 wide and 100 high even when the event table is empty.
      BConstrainedPane cp = new BConstrainedPane(bp);
      cp.setMinHeight(100);
      cp.setMinWidth(250);
      // The component must also be a BMeter, since its title is used for the dialog.
      BMeter m = (BMeter)comp;
      BDialog w = new BDialog(this, m.getTitle(), true, cp);
      w.setScreenSizeToPreferredSize();
      w.setBoundsCenteredOnScreen();
      w.open();
    }
    catch (Exception x) {
      // Any exception, from ord resolution to the casts, is shown in an error dialog owned by this
      // label.
      BDialog.error(this, "Error", "Could not open window", x);
    }
  }
  
  public void mouseEntered(BMouseEvent event) {
    BWidgetShell shell = getShell();
    // The hand cursor is only set while the label sits in a shell.
    if (shell != null) setMouseCursor(MouseCursor.hand);
  }

  public void mouseExited(BMouseEvent event) {
    setMouseCursor(MouseCursor.normal);
  }


////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private BComponent getSubscription() {
    // Requires a Workbench shell; otherwise the cast throws and mousePressed reports it.
    BWbShell shell = (BWbShell)getShell();
    return (BComponent)shell.getActiveOrdTarget().get();
  }

}
