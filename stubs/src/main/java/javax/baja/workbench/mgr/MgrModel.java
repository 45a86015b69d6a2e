// Stand-in for the host framework: a manager's model: rows are the loaded component's children of the included types.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class MgrModel
{
  public MgrModel(BAbstractManager manager) { this.manager = manager; }

  public synchronized BMgrTable getTable()
  {
    if (table == null) table = new BMgrTable(this);
    return table;
  }

  public Type[] getIncludeTypes() { return new Type[] { Sys.loadType(BComponent.class) }; }

  protected MgrColumn[] makeColumns() { return new MgrColumn[0]; }

  BAbstractManager manager() { return manager; }

  /** The columns; reading the included types' slots first names the properties they show. */
  synchronized MgrColumn[] columns()
  {
    if (columns == null)
    {
      for (Type t : getIncludeTypes()) t.getSlots();
      columns = makeColumns();
    }
    return columns;
  }

  /** The children of the loaded component whose type is one of getIncludeTypes(), in slot order. */
  BComponent[] rows()
  {
    List<BComponent> ret = new ArrayList<>();
    if (!(manager.getCurrentValue() instanceof BComponent)) return new BComponent[0];
    Type[] types = getIncludeTypes();
    for (BComponent kid : ((BComponent)manager.getCurrentValue()).getChildren(BComponent.class))
    {
      for (Type t : types)
      {
        if (kid.getType().is(t)) { ret.add(kid); break; }
      }
    }
    return ret.toArray(new BComponent[0]);
  }

  private final BAbstractManager manager;
  private BMgrTable table;
  private MgrColumn[] columns;
}
