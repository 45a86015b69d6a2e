// Stand-in for the host framework: a value made of named property slots (frozen and dynamic).
package javax.baja.sys;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.baja.naming.SlotPath;

public abstract class BComplex
  extends BValue
  implements Cloneable
{
  public static final Type TYPE = Sys.loadType(BComplex.class);

  public static Property newProperty(int flags, boolean def, BFacets facets) { return new Property(flags, BBoolean.make(def), facets); }

  public static Property newProperty(int flags, int def, BFacets facets) { return new Property(flags, BInteger.make(def), facets); }

  public static Property newProperty(int flags, double def, BFacets facets) { return new Property(flags, BDouble.make(def), facets); }

  public static Property newProperty(int flags, String def, BFacets facets) { return new Property(flags, BString.make(def), facets); }

  public static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(flags, def, facets); }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  public BValue get(Property p) { return get(p.getName()); }

  public BValue get(String name)
  {
    Entry e = entry(name);
    return e == null ? null : e.value;
  }

  public void set(Property p, BValue v) { set(p, v, null); }

  public void set(String name, BValue v) { set(getProperty(name), v, null); }

  public void set(Property p, BValue v, Context cx)
  {
    if (p == null || v == null) throw new NullPointerException("set " + p + " = " + v);
    Entry e;
    BValue old;
    synchronized (this)
    {
      e = entry(p.getName());
      if (e == null) throw new IllegalArgumentException("No property " + p.getName() + " on " + getType());
      old = e.value;
      v = adopt(v, e.prop, old);
      e.value = v;
    }
    if (old != v) replaced(old, v);
    fireChanged(e.prop, cx);
  }

  public String getString(Property p)
  {
    BValue v = get(p);
    return v instanceof BString ? ((BString)v).getString() : v.toString(null);
  }

  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }

  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }

  public int getInt(Property p) { return (int)((BNumber)get(p)).getLong(); }

  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }

  public double getDouble(Property p) { return ((BNumber)get(p)).getDouble(); }

  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }

  public float getFloat(Property p) { return (float)getDouble(p); }

  public long getLong(Property p) { return ((BNumber)get(p)).getLong(); }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BComplex getParent() { return parent; }

  public String getName() { return propInParent == null ? null : propInParent.getName(); }

  public Property getPropertyInParent() { return propInParent; }

  public String getDisplayName(Context cx) { String n = getName(); return n == null ? getType().getTypeName() : SlotPath.unescape(n); }

  public Property getProperty(String name)
  {
    Entry e = entry(name);
    return e == null ? null : e.prop;
  }

  public synchronized Property[] getPropertiesArray()
  {
    List<Property> ret = new ArrayList<>();
    for (Entry e : entries().values()) ret.add(e.prop);
    return ret.toArray(new Property[0]);
  }

  public SlotCursor getProperties() { return new SlotCursor(this, getPropertiesArray()); }

  public BFacets getSlotFacets(Slot s)
  {
    Entry e = s == null ? null : entry(s.getName());
    return e != null ? e.facets : s == null ? BFacets.NULL : s.getFacets();
  }

  public int getFlags(Slot s)
  {
    Entry e = entry(s.getName());
    return e != null ? e.flags : s.getDefaultFlags();
  }

  public void loadSlots() { entries(); }

  /** A slot of this complex by name: a property, or an action or topic of its type. */
  public Slot getSlot(String name)
  {
    Property p = getProperty(name);
    return p != null ? p : getType().getSlot(name);
  }

  public BValue newCopy(boolean exact)
  {
    BComplex copy = blank();
    for (Property p : getPropertiesArray())
    {
      BValue v = get(p).newCopy(exact);
      Entry e = entry(p.getName());
      if (e.dynamic) copy.addEntry(p.getName(), v, e.flags, e.facets);
      else copy.set(copy.getProperty(p.getName()), v, null);
    }
    return copy;
  }

  public boolean equivalent(Object o)
  {
    if (o == null || o.getClass() != getClass()) return false;
    BComplex c = (BComplex)o;
    Property[] mine = getPropertiesArray();
    if (mine.length != c.getPropertiesArray().length) return false;
    for (Property p : mine)
    {
      BValue other = c.get(p.getName());
      if (other == null || !get(p).equivalent(other)) return false;
    }
    return true;
  }

  public String toString(Context cx) { return getDisplayName(cx); }

  public String toString() { return toString(null); }

////////////////////////////////////////////////////////////////
// Internals
////////////////////////////////////////////////////////////////

  private BComplex blank()
  {
    try
    {
      Constructor<? extends BComplex> c = getClass().getDeclaredConstructor();
      c.setAccessible(true);
      return c.newInstance();
    }
    catch (NoSuchMethodException e)
    {
      try
      {
        BComplex c = (BComplex)clone();
        c.parent = null;
        c.propInParent = null;
        c.entries = null;
        c.detached();
        return c;
      }
      catch (CloneNotSupportedException x) { throw new IllegalStateException(x); }
    }
    catch (Exception e) { throw new IllegalStateException("Cannot copy " + getClass().getName(), e); }
  }

  /** Clears per-instance framework state on a clone. */
  void detached() {}

  final synchronized Entry entry(String name) { return name == null ? null : entries().get(name); }

  final synchronized LinkedHashMap<String, Entry> entries()
  {
    if (entries == null)
    {
      LinkedHashMap<String, Entry> map = new LinkedHashMap<>();
      for (Slot s : getType().getSlots())
      {
        if (!(s instanceof Property)) continue;
        Property p = (Property)s;
        Entry e = new Entry(p, null, p.flags, p.facets, false);
        e.value = adopt(p.def.newCopy(true), p, null);
        map.put(p.getName(), e);
      }
      entries = map;
    }
    return entries;
  }

  /** Adds a dynamic property; the caller fires the callbacks. */
  final Property addEntry(String name, BValue v, int flags, BFacets facets)
  {
    Property p = new Property(flags, v, facets);
    p.name = name;
    synchronized (this)
    {
      if (entries().containsKey(name)) throw new IllegalArgumentException("Duplicate slot " + name);
      entries.put(name, new Entry(p, adopt(v, p, null), flags, p.facets, true));
    }
    return p;
  }

  final synchronized Entry removeEntry(String name)
  {
    Entry e = entries().get(name);
    if (e == null) return null;
    if (!e.dynamic) throw new IllegalArgumentException("Cannot remove frozen slot " + name);
    entries.remove(name);
    if (e.value instanceof BComplex) ((BComplex)e.value).parent = null;
    return e;
  }

  private BValue adopt(BValue v, Property p, BValue old)
  {
    if (v instanceof BComplex)
    {
      BComplex c = (BComplex)v;
      // A complex value that already has another parent is quietly deep-copied here. The framework
      // instead refuses to set or add a value that already has a parent.
      if (c.parent != null && c != old) c = (BComplex)c.newCopy(true);
      c.parent = this;
      c.propInParent = p;
      return c;
    }
    return v;
  }

  /** Called after a property's value was swapped for another. */
  void replaced(BValue old, BValue v)
  {
    if (old instanceof BComplex) ((BComplex)old).parent = null;
  }

  /** Reports a change of property p: a component calls changed and feeds its links; a struct tells its owner. */
  void fireChanged(Property p, Context cx)
  {
    BComplex par = parent;
    if (par != null) par.fireChanged(propInParent, cx);
  }

  static final class Entry
  {
    Entry(Property prop, BValue value, int flags, BFacets facets, boolean dynamic)
    {
      this.prop = prop;
      this.value = value;
      this.flags = flags;
      this.facets = facets;
      this.dynamic = dynamic;
    }

    final Property prop;
    BValue value;
    final int flags;
    final BFacets facets;
    final boolean dynamic;
  }

  private BComplex parent;
  private Property propInParent;
  private LinkedHashMap<String, Entry> entries;
}
