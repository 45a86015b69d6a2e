/*
 * Lists a scheduled meter's pending override events in a three-column table of start, hours and
 * scheduler, with Delete and Close buttons underneath. Loading a meter copies its future events
 * into the overrides array, which the table model reads directly. Deleting cancels each selected
 * event on the meter, compacts that array and refreshes the table. The controller enables Delete
 * after any mouse press or release that leaves rows selected and disables it otherwise. Close
 * walks up the widget tree to close the nearest enclosing window.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BOverrideEvent;
import com.galvito.tenant.IScheduledMeter;

import java.util.Vector;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.naming.SlotPath;
import javax.baja.schedule.BCompositeSchedule;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWindow;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.view.BWbComponentView;

/**
 *  BFutureEvents is a view showing all the pending overrides for a meter.
 */
public class BFutureEvents extends BWbComponentView {

  /**
   * Icons shared by the toolbar buttons and the popup menu commands.
   */
  static final BImage imgClose  = BImage.make(BIcon.std("close.png"));
  static final BImage imgDelete = BImage.make(BIcon.make("module://kodarotenant/img/delete.png"));

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public void doClose() {
    // close parent window.
    BComplex cur = this;
    // Walks up from this view and closes the first enclosing BWindow; if none is found, nothing
    // happens.
    while(cur != null) {
      if (cur instanceof BWindow) {
        ((BWindow)cur).close();
        return;
      }
      cur = cur.getParent();
    }
  }

  /** Action:deleteRows */
  public void deleteRows() { invoke(deleteRows, null, null); }
  public static final Action deleteRows = newAction(256, null);
  public void doDeleteRows() {
    // Row indices refer to the overrides array as it stood when the table was last updated.
    int[] r = table.getSelection().getRows();
    if (r == null || r.length == 0) return;
    for (int i = 0; i < r.length; i++) {
      // Each selected override is cancelled on the meter by name, unescaped since the meter escapes
      // it; its array slot is nulled so the other indices stay valid during the loop.
      meter.cancelOverride(BString.make(SlotPath.unescape(overrides[r[i]].getName())));
      overrides[r[i]] = null;
    }
    // The second pass builds a shorter array from the remaining events in their original order.
    // For example, five overrides with rows 1 and 3 selected leave old indices 0, 2 and 4 as the
    // new rows 0 to 2.
    Vector v = new Vector();
    for (int i = 0; i < overrides.length; i++) {
      if (overrides[i] != null) v.addElement(overrides[i]);
    }
    overrides = new BOverrideEvent[v.size()];
    v.copyInto(overrides);
    // Nothing is selected after deletion, so Delete stays disabled until the controller sees a new
    // selection.
    butDel.setEnabled(false);
    table.getSelection().deselectAll();
    // Makes the table re-read the row count and cells from the compacted array.
    table.getModel().updateTable();
  }

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BFutureEvents.class);

////////////////////////////////////////////////////////////////
// BWbComponentView
////////////////////////////////////////////////////////////////

  protected void doLoadValue(BObject value, Context cx) throws Exception {
    // Kept for later cancellations; the cast fails for a value that is not an IScheduledMeter.
    meter = (IScheduledMeter)value;
    // Leased so the meter's slots stay loaded while the schedule and events are read.
    value.asComponent().lease(10);
    specialEvents = meter.getOverrideSchedule().getSpecialEvents();
    // Read once at load; after this the view only shrinks the array in doDeleteRows and never
    // fetches it again.
    overrides = meter.getFutureEvents();
    setContent(makeTable());
  }

  /**
   * Returns the loaded value unchanged, because deletions act on the meter at once through
   * cancelOverride rather than on save.
   */
  protected BObject doSaveValue(BObject value, Context cx) throws Exception {
    return value;
  }

////////////////////////////////////////////////////////////////
// Layout
////////////////////////////////////////////////////////////////

  private BWidget makeTable() {
    // Model and Controller are inner classes, so they read overrides, table and butDel directly
    // from this view.
    table = new BTable(new Model(), new Controller());
    table.setOptionsButtonVisible(false);
    // Both buttons use the toolbar style with an empty image brush as background.
    butClose = new BButton(new CmdClose());
    butClose.setButtonStyle(BButtonStyle.toolBar);
    butClose.setBackground(BBrush.makeImage(BImage.NULL));
    butDel = new BButton(new CmdDelete());
    butDel.setButtonStyle(BButtonStyle.toolBar);
    butDel.setBackground(BBrush.makeImage(BImage.NULL));
    // Two uniform columns place Delete and then Close side by side, centered below the table.
    BGridPane gp = new BGridPane(2);
    gp.setUniformColumnWidth(true);
    gp.setHalign(BHalign.center);
    gp.add(null, butDel);
    gp.add(null, butClose);
    BEdgePane ep = new BEdgePane();
    ep.setCenter(table);
    ep.setBottom(gp);
    return ep;
  }

////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

  private class Model extends TableModel {
    public Model() {}
    public int getColumnCount() { return 3; }
    public String getColumnName(int col) {
      switch (col) {
        case 0: return "Start";
        case 1: return "Hours";
        case 2: return "Scheduler";
      }
      // Thrown for any column index outside 0 to 2.
      throw new IllegalArgumentException("Unexpected column: " + col);
    }
    public int getRowCount() {
      // Before a value is loaded, the table shows no rows.
      if (overrides == null) return 0;
      return overrides.length;
    }
    public Object getValueAt(int row, int col) {
      switch (col) {
        case 0: return overrides[row].getStart();
        // Column values come straight from each event: its start, its computed duration and the
        // user recorded on it.
        case 1: return overrides[row].duration();
        case 2: return overrides[row].getUser();
      }
      throw new IllegalArgumentException("Unexpected column: " + col);
    }
  }

////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////

  private class Controller extends TableController {

////////////////////////////////////////////////////////////////
// Popup Menu Methods
////////////////////////////////////////////////////////////////

    protected void backgroundPopup(BMouseEvent e) {
      BMenu menu = new BMenu();
      // The background menu offers Delete only while rows are selected; the cell menu always
      // offers it, and with nothing selected doDeleteRows returns at once.
      if (table.getSelection().getRowCount() > 0) {
        menu.add(null, new CmdDelete());
      }
      menu.add(null, new CmdClose());
      menu.open(getTable(), e.getX(), e.getY());
    }

    protected void cellPopup(BMouseEvent e, int row, int column) {
      BMenu menu = new BMenu();
      menu.add(null, new CmdDelete());
      menu.add(null, new CmdClose());
      menu.open(getTable(), e.getX(), e.getY());
    }

////////////////////////////////////////////////////////////////
// Mouse Methods
////////////////////////////////////////////////////////////////

    public void mousePressed(BMouseEvent e) {
      // On both press and release, Delete is enabled when at least one row is selected, and then
      // the default table handling runs.
      if (table.getSelection().getRowCount() > 0) {
        butDel.setEnabled(true);
      } else {
        butDel.setEnabled(false);
      }
      super.mousePressed(e);
    }

    public void mouseReleased(BMouseEvent e) {
      if (table.getSelection().getRowCount() > 0) {
        butDel.setEnabled(true);
      } else {
        butDel.setEnabled(false);
      }
      super.mouseReleased(e);
    }
  }

////////////////////////////////////////////////////////////////
// Cmd Close
////////////////////////////////////////////////////////////////

  private class CmdClose extends Command {
    CmdClose() {
      super(BFutureEvents.this, "Close Window", imgClose, null, null);
    }
    /**
     * The menu commands run the same methods as the buttons, so both behave alike.
     */
    public CommandArtifact doInvoke() {
      doClose();
      return null;
    }
  }

////////////////////////////////////////////////////////////////
// Cmd Delete
////////////////////////////////////////////////////////////////

  private class CmdDelete extends Command {
    CmdDelete() {
      super(BFutureEvents.this, "Delete Selection", imgDelete, null, null);
    }
    public CommandArtifact doInvoke() {
      doDeleteRows();
      return null;
    }
  }

  Context cx;

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  BOverrideEvent[] overrides;
  /**
   * Set in doLoadValue; doDeleteRows cancels overrides on it.
   */
  IScheduledMeter meter;
  BCompositeSchedule specialEvents;

  BTable table;
  BButton butClose;
  BButton butDel;
}
