/*
 * Renders an invoice's meter summaries as a four-column grid of meter, quantity, average rate and
 * cost, below a header row and a spacer row. The constructor, started and every layout pass all
 * call buildTable. buildTable does nothing until it can find an invoice with at least one summary.
 * It then fills the grid once and sets a flag, so later calls return at once. The invoice comes
 * from the static field, the shell's active target, or the nearest enclosing Workbench editor or
 * Px widget shell.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BInvoice;
import com.galvito.tenant.BMeterSummary;
import com.tridium.hx.px.BHxWidgetShell;

import javax.baja.gx.BFont;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;

public class BConsolidatedMeters extends BGridPane {

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BConsolidatedMeters.class);

  public BConsolidatedMeters() {
    super(4);
    buildTable();
  }

  /**
   * Retried on each layout because the invoice may only become reachable after the widget is
   * attached; once built, this is just a flag check.
   */
  public void doLayout(BWidget[] kids) {
    buildTable();
    super.doLayout(kids);
  }

  public void started() throws Exception {
    buildTable();
  }

  /**
   * Read and written under this object's monitor; the code only ever sets it to true, so the grid
   * is not rebuilt if the invoice later changes.
   */
  private boolean built = false;

  /**
   *  Builds the table once the invoice and its meter summaries are available.
   */
  public void buildTable() {
    // verify not already built table.
    synchronized(this) {
      if (built) {
        return;
      }
    }

    BInvoice parent  = get();

    if (parent == null) {
      return;
    }

    BComponent table = parent.getMeterSummaries();
    BMeterSummary[] meters = table.getChildren(BMeterSummary.class);

    // An invoice without summaries leaves built false, so a later call can try again.
    if (meters == null || meters.length == 0) {
      return;
    }
    // Table is ready to be built
    synchronized(this) {
      built = true;
    }

    // Clears anything added earlier. With four columns, each add fills the next cell left to
    // right, so every four adds form one row; three meters give five rows in all.
    removeAll();

    BGridPane gp = this;
    gp.add(null, new BLabel("Meter"));
    gp.add(null, new BLabel("Quantity"));
    gp.add(null, new BLabel("Avg Rate"));
    gp.add(null, new BLabel("Cost"));

    // Spacer and data cells use a 10-point version of the default font, while header labels keep
    // the label's default font.
    BFont f = BFont.make(BFont.DEFAULT.getName(), 10);

    gp.add(null, new BLabel(" ", f));
    gp.add(null, new BLabel(" ", f));
    gp.add(null, new BLabel(" ", f));
    gp.add(null, new BLabel(" ", f));

    for (int i = 0; i < meters.length; i++) {
      gp.add(null, new BLabel(meters[i].getMeter(), f));
      gp.add(null, new BLabel(meters[i].getQuantity(), f));
      gp.add(null, new BLabel(meters[i].getAverageRate(), f));
      gp.add(null, new BLabel(meters[i].getAmount(), f));
    }

    // It's built; clear the cached invoice
    invoice = null;
  }

////////////////////////////////////////////////////////////////
// baja methods
////////////////////////////////////////////////////////////////

  /**
   *  returns the current Invoice.
   */
  protected BInvoice get() {
    try {
      // Lookup order is the static field, then the shell's active ord target if it is an invoice,
      // then the first BWbEditor or BHxWidgetShell found walking up the parent chain.
      if (invoice != null) return invoice;

      if (getShell() instanceof BWbShell) {
        BWbShell shell = (BWbShell)getShell();
        BComponent targ = (BComponent)shell.getActiveOrdTarget().get();
        if (targ instanceof BInvoice) {
          return (BInvoice)targ;
        }
      }

      BComplex c = getParent();
      while(c != null) {
        /* WorkBench */
        if (c instanceof BWbEditor) {
          // The first editor or Px shell found decides the result; its value is cast to BInvoice
          // and leased so its slots are loaded before buildTable reads them.
          BInvoice ret = (BInvoice)((BWbEditor)c).getCurrentValue();
          ret.lease(1);
          return ret;
        }
        /* PX */
        if (c instanceof BHxWidgetShell) {
          BInvoice ret = (BInvoice)((BHxWidgetShell)c).getActiveOrdTarget().get();
          ret.lease(1, 1000L);
          return ret;
        }
        c = c.getParent();
      }
    } catch (Exception e) {
      // Any exception, such as a cast of a non-invoice value, yields null, which buildTable treats
      // as not ready yet.
      return null;
    }
    return null;
  }

  public static BInvoice invoice = null; 
}
