// Stand-in for the host framework: a column of a manager table.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public abstract class MgrColumn
{
  MgrColumn() {}

  abstract String name();

  abstract Object value(BComponent row);

  /** The property this column edits, or null. */
  Property editable() { return null; }

  /** A column showing a property of each row. */
  public static class Prop
    extends MgrColumn
  {
    public Prop(Property prop, int flags)
    {
      this.prop = prop;
      this.flags = flags;
    }

    String name() { return prop.getName(); }

    Object value(BComponent row) { return row.get(prop.getName()); }

    /** Flag 1 makes the column editable. */
    Property editable() { return (flags & 1) != 0 ? prop : null; }

    private final Property prop;
    private final int flags;
  }
}
