// Stand-in for the host framework: the selected rows of a table; a change fires the table's selectionModified topic, if it has one.
package javax.baja.ui.table;

import java.util.TreeSet;

import javax.baja.sys.Slot;
import javax.baja.sys.Topic;

public class TableSelection
{
  TableSelection(BTable table) { this.table = table; }

  /** The first selected row, or -1. */
  public synchronized int getRow() { return rows.isEmpty() ? -1 : rows.first(); }

  public synchronized int[] getRows() { return rows.stream().mapToInt(Integer::intValue).toArray(); }

  public synchronized int getRowCount() { return rows.size(); }

  /** Adds a row to the selection, or makes it the only one on a single-selection table. */
  public void select(int row)
  {
    synchronized (this)
    {
      if (!table.multipleSelection) rows.clear();
      rows.add(row);
    }
    changed();
  }

  public void deselectAll()
  {
    synchronized (this)
    {
      if (rows.isEmpty()) return;
      rows.clear();
    }
    changed();
  }

  /** Drops the selected rows at or past rowCount. */
  void trim(int rowCount)
  {
    synchronized (this)
    {
      if (rows.isEmpty() || rows.last() < rowCount) return;
      rows.tailSet(rowCount).clear();
    }
    changed();
  }

  private void changed()
  {
    Slot s = table.getSlot("selectionModified");
    if (s instanceof Topic) table.fire((Topic)s, null, null);
  }

  private final BTable table;
  private final TreeSet<Integer> rows = new TreeSet<>();
}
