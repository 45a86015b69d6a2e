package com.galvito.tenant.ui;

import javax.baja.agent.BPxView;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.px.PxDecoder;
import javax.baja.workbench.BWbEditor;

/**
 *  BEmbeddedPxPage shows a px view of the edited component inside a pane.
 */
public class BEmbeddedPxPage extends BBorderPane {

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /** Slot:ord */
  public static final Property ord = newProperty(0, BOrd.make("slot:"), null);

  /**
   * Get the ord slot property.
   * @see com.galvito.tenant.ui.BEmbeddedPxPage#ord
   */
  public BOrd getOrd() { return (BOrd)get(ord); }
  /** 
   * Set the ord slot property.
   * @see com.galvito.tenant.ui.BEmbeddedPxPage#ord
   */
  public void setOrd(BOrd v) { set(ord, v, null); }

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BEmbeddedPxPage.class);

  public void started() 
    throws Exception
  {
    // The default ord "slot:" resolves relative to the editor's component, naming a px view slot
    // on it.
    BComponent parent = get();
    // Outside a Workbench editor there is no component, so no page is shown.
    if (parent == null) return;
    BPxView pxview = (BPxView)getOrd().get(parent);
    BIFile pxfile = (BIFile)pxview.getPxFile().get(parent);
    // Decoding with the component's absolute ord as base lets the page's bindings resolve against
    // the edited component.
    PxDecoder decoder = new PxDecoder(parent.getAbsoluteOrd(), pxfile.getInputStream());
    setContent(decoder.decodeDocument());
  }

  /**
   *  returns the component of the enclosing editor, or null.
   */
  protected BComponent get() {
    // Walks up to the nearest Workbench editor and uses its current value; null when there is no
    // such editor.
    BComplex c = getParent();
    while(c != null) {
      /* WorkBench */
      if (c instanceof BWbEditor) {
        BComponent ret = (BComponent)((BWbEditor)c).getCurrentValue();
        // Leases the component for one level of depth, for 1000 ms.
        ret.lease(1, 1000L);
        return ret;
      }
      c = c.getParent();
    }
    return null;
  }
}
