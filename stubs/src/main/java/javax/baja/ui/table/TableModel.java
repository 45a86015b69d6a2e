// Stand-in for the host framework: the rows and columns a table shows.
package javax.baja.ui.table;

public abstract class TableModel
{
  public TableModel() {}

  public abstract int getColumnCount();

  public abstract String getColumnName(int col);

  public abstract int getRowCount();

  public abstract Object getValueAt(int row, int col);

  /** Tells the table the rows changed: headless, selected rows past the end are dropped. */
  public void updateTable()
  {
    BTable t = attachedTable;
    if (t != null) t.getSelection().trim(getRowCount());
  }

  BTable attachedTable;
}
