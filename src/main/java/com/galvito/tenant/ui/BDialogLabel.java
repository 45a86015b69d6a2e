/*
 * Shows a label that, when pressed, resolves its target ord against the shell's active component.
 * It reads the Px view named by pxName from that component and opens the decoded Px document in a
 * new window. The cursor becomes a hand over the label and returns to normal on exit. Any failure
 * while resolving or decoding is reported in an error dialog rather than thrown from the event
 * handler.
 */
package com.galvito.tenant.ui;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.baja.agent.BPxView;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.BWindow;
import javax.baja.ui.MouseCursor;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.px.PxDecoder;
import javax.baja.workbench.BWbShell;

/**
 *  BDialogLabel shows a label, which when clicked opens a popup control.
 */
public class BDialogLabel extends BLabel {

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /** Slot:target */
  public static final Property target = newProperty(0, BOrd.NULL, null);

  /**
   * Get the target slot property.
   * @see com.galvito.tenant.ui.BDialogLabel#target
   */
  public BOrd getTarget() { return (BOrd)get(target); }
  /** 
   * Set the target slot property.
   * @see com.galvito.tenant.ui.BDialogLabel#target
   */
  public void setTarget(BOrd v) { set(target, v, null); }

  /** Slot:pxName */
  public static final Property pxName = newProperty(0, "Px Name", null);

  /**
   * Get the pxName slot property.
   * @see com.galvito.tenant.ui.BDialogLabel#pxName
   */
  public String getPxName() { return getString(pxName); }
  /** 
   * Set the pxName slot property.
   * @see com.galvito.tenant.ui.BDialogLabel#pxName
   */
  public void setPxName(String v) { setString(pxName, v, null); }

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BDialogLabel.class);

////////////////////////////////////////////////////////////////
// Paintable
////////////////////////////////////////////////////////////////

  public boolean receiveInputEvents() { return true; }

////////////////////////////////////////////////////////////////
// Mouse and Keyboard Methods
////////////////////////////////////////////////////////////////

  public void mousePressed(BMouseEvent event) {
    try {
      // target is resolved relative to the component the Workbench shell is showing, so a relative
      // ord is taken from that component.
      OrdTarget tgt = getTarget().resolve(getSubscription());
      BComponent comp = (BComponent)tgt.get();
      // Leased so the component's slots, including the Px view, are loaded before they are read.
      comp.lease();
      // pxName must name a BPxView slot on the target; a slot of another type fails the cast and
      // is reported by the catch below.
      BPxView pxview = (BPxView)comp.get(getPxName());
      // The view's Px file ord is resolved against the component itself.
      BIFile pxfile = (BIFile)pxview.getPxFile().get(comp);
      // The component's absolute ord is given to the decoder as the base ord of the document.
      PxDecoder decoder = new PxDecoder(comp.getAbsoluteOrd(), pxfile.getInputStream());
      // The window is owned by this label, sized to the document's preferred size and centered on
      // screen.
      BWindow w = new BWindow(this, decoder.decodeDocument());
      w.setScreenSizeToPreferredSize();
      w.setBoundsCenteredOnScreen();
      w.open();
    }
    catch (Exception x) {
      // Any exception in the chain, from ord resolution to decoding, is shown to the user in an
      // error dialog owned by this label.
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
    // Assumes a Workbench shell; in another shell the cast throws, and mousePressed turns that
    // into the error dialog.
    BWbShell shell = (BWbShell)getShell();
    return (BComponent)shell.getActiveOrdTarget().get();
  }

  private InputStream tickleFile(BIFile file, String parent) 
    throws Exception 
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    OutputStreamWriter out = new OutputStreamWriter(bout);

    BufferedReader in = new BufferedReader(new InputStreamReader(file.getInputStream()));
    String line = in.readLine();
    while (line != null) {
      // look for slot:
      int i = line.indexOf("slot:");
      if (i > 0) {
        i += 5;
        // find subOrd, stripping off existing
        out.write(line.substring(0, i));
        line = line.substring(i);
        if (line.length() > 0) 
          switch(line.charAt(0)) {
            case '"':
            case '|':
              out.write(parent);
              break;
            case '/':
              break;
            default:
              out.write(parent);
              out.write('/');
          }
        else {
          line = in.readLine();
          continue;
        }
      }
      else {
        out.write(line);
        line = in.readLine();
      }
    }

    out.flush();
    return new ByteArrayInputStream(bout.toByteArray());
  }

}
