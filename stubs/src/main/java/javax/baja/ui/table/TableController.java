// Stand-in for the host framework: handles a table's input; headless, no mouse events arrive on their own.
package javax.baja.ui.table;

import javax.baja.ui.event.BMouseEvent;

public class TableController
{
  public TableController() {}

  public BTable getTable() { return attachedTable; }

  /**
   * Empty here; the framework's controller handles selection and popups.
   */
  public void mousePressed(BMouseEvent e) {}

  public void mouseReleased(BMouseEvent e) {}

  protected void backgroundPopup(BMouseEvent e) {}

  protected void cellPopup(BMouseEvent e, int row, int col) {}

  protected void cellDoubleClicked(BMouseEvent e, int row, int col) {}

  BTable attachedTable;
}
