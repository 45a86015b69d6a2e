// Stand-in for the host framework: an invocable slot, dispatched to do<Name> on its component.
package javax.baja.sys;

public class Action
  extends Slot
{
  Action(int flags, BValue paramDefault, BFacets facets)
  {
    super(flags, facets);
    this.paramDefault = paramDefault;
  }

  final BValue paramDefault;
}
