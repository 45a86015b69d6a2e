// Stand-in for the host framework: a slot holding a value, frozen (static field) or dynamic.
package javax.baja.sys;

public class Property
  extends Slot
{
  Property(int flags, BValue def, BFacets facets)
  {
    super(flags, facets);
    this.def = def;
  }

  public Type getType() { return def.getType(); }

  public String getDefaultDisplayName(Context cx) { return name; }

  public BValue getDefaultValue() { return def; }

  final BValue def;
}
