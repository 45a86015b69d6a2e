// Stand-in for the host framework: a named member of a complex (property, action or topic).
package javax.baja.sys;

public class Slot
{
  Slot(int flags, BFacets facets)
  {
    // The class whose static initializer declares the slot; its field name becomes the slot name.
    this.owner = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(st -> st.map(StackWalker.StackFrame::getDeclaringClass).filter(c -> !c.getName().startsWith("javax.baja.sys.")).findFirst().orElse(null));
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  public String getName()
  {
    if (name == null && owner != null) Sys.loadType(owner).getSlots();
    return name;
  }

  public int getDefaultFlags() { return flags; }

  public BFacets getFacets() { return facets; }

  public String toString() { return name; }

  String name;
  private final Class owner;
  final int flags;
  final BFacets facets;
}
