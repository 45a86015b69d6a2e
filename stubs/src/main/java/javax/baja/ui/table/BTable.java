// Stand-in for the host framework: a table widget over a model, with a controller and a row selection.
package javax.baja.ui.table;

import javax.baja.ui.BWidget;

public class BTable
  extends BWidget
{
  public BTable() { this(null, new TableController()); }

  public BTable(TableModel m, TableController c)
  {
    controller = c;
    if (c != null) c.attachedTable = this;
    setModel(m);
  }

  public void setModel(TableModel m)
  {
    model = m;
    if (m != null) m.attachedTable = this;
    selection.deselectAll();
  }

  public TableModel getModel() { return model; }

  public TableSelection getSelection() { return selection; }

  public void setOptionsButtonVisible(boolean b) { optionsButton = b; }

  public void setVscrollBarVisible(boolean b) { vscrollBar = b; }

  /** Whether more than one row can be selected (the default). */
  public void setMultipleSelection(boolean b) { multipleSelection = b; }

  private volatile TableModel model;
  private final TableController controller;
  private final TableSelection selection = new TableSelection(this);
  private boolean optionsButton = true;
  private boolean vscrollBar;
  volatile boolean multipleSelection = true;
}
