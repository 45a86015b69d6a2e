// Stand-in for the host framework: a link from a source slot to a target slot.
package javax.baja.sys;

public class BLink
  extends BStruct
{
  BLink(BComponent source, Slot sourceSlot, BComponent target, Slot targetSlot)
  {
    this.source = source;
    this.sourceSlot = sourceSlot;
    this.target = target;
    this.targetSlot = targetSlot;
  }

  public BComponent getSourceComponent() { return source; }

  /** Copies a value into the target property, or invokes the target action with it. */
  void fire(BValue v, Context cx)
  {
    if (targetSlot instanceof Action) target.invoke((Action)targetSlot, v, cx);
    else if (targetSlot instanceof Property && v != null) target.set((Property)targetSlot, v.newCopy(true), cx);
  }

  final BComponent source;
  final Slot sourceSlot;
  final BComponent target;
  final Slot targetSlot;
}
