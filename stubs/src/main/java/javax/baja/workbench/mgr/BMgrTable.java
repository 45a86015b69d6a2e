// Stand-in for the host framework: a manager's table: one row per model row, selection fires selectionModified.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Topic;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;

public class BMgrTable
  extends BTable
{
  public static final Topic selectionModified = newTopic(0, null);

  public BMgrTable() {}

  public BMgrTable(MgrModel model) { setModel(new Rows(model)); }

  /** The component of the first selected row, or null. */
  public BComponent getSelectedComponent()
  {
    BComponent[] sel = selectedComponents();
    return sel.length == 0 ? null : sel[0];
  }

  /** A change of a row component (each row read is subscribed to): the rows are read again. */
  public void handleComponentEvent(BComponentEvent e)
  {
    if (getModel() != null) getModel().updateTable();
  }

  BComponent[] selectedComponents()
  {
    List<BComponent> ret = new ArrayList<>();
    if (!(getModel() instanceof Rows)) return new BComponent[0];
    BComponent[] rows = ((Rows)getModel()).model.rows();
    for (int r : getSelection().getRows()) if (r < rows.length) ret.add(rows[r]);
    return ret.toArray(new BComponent[0]);
  }

  private final Consumer<BComponentEvent> subscriber = this::handleComponentEvent;

  private final class Rows
    extends TableModel
  {
    Rows(MgrModel model) { this.model = model; }

    public int getColumnCount() { return model.columns().length; }

    public String getColumnName(int col) { return model.columns()[col].name(); }

    public int getRowCount()
    {
      BComponent[] rows = model.rows();
      for (BComponent c : rows) c.subscribe(subscriber);
      return rows.length;
    }

    public Object getValueAt(int row, int col) { return model.columns()[col].value(model.rows()[row]); }

    final MgrModel model;
  }
}
