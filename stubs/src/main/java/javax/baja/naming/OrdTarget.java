// Stand-in for the host framework: the object an ord resolved to, with the component it sits in.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Slot;

public class OrdTarget
{
  public OrdTarget(OrdTarget base, BObject obj)
  {
    this.base = base;
    this.obj = obj;
  }

  OrdTarget(OrdTarget base, BObject obj, Slot slot, String view)
  {
    this(base, obj);
    this.slot = slot;
    this.view = view;
  }

  public BObject get() { return obj; }

  public BComponent getComponent()
  {
    for (OrdTarget t = this; t != null; t = t.base) if (t.obj instanceof BComponent) return (BComponent)t.obj;
    return null;
  }

  public Slot getSlotInComponent() { return slot; }

  /** The view named by a trailing view: part, or null. */
  public String getView() { return view; }

  private final OrdTarget base;
  private final BObject obj;
  private Slot slot;
  private String view;
}
