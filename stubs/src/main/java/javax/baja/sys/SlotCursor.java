// Stand-in for the host framework: a cursor over the properties of a complex.
package javax.baja.sys;

public class SlotCursor
{
  SlotCursor(BComplex owner, Property[] props)
  {
    this.owner = owner;
    this.props = props;
  }

  public boolean next() { return ++index < props.length; }

  public boolean next(Class cls)
  {
    while (next()) if (cls.isInstance(get())) return true;
    return false;
  }

  public boolean nextComponent() { return next(BComponent.class); }

  public BValue get() { return owner.get(props[index]); }

  public Context getContext() { return null; }

  public Property property() { return props[index]; }

  private final BComplex owner;
  private final Property[] props;
  private int index = -1;
}
