// Stand-in for the host framework: the type of a class, with the slots read from its static fields.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.baja.util.BTypeSpec;

public final class Type
{
  Type(Class cls) { this.cls = cls; }

  public BTypeSpec getTypeSpec() { return BTypeSpec.make(this); }

  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }

  /**
   * The module comes only from a fixed package prefix; no module metadata is read.
   */
  public BModule getModule() { return BModule.make(cls.getName().startsWith("com.galvito.") ? "kodarotenant" : "baja"); }

  public Class getTypeClass() { return cls; }

  public String getTypeName()
  {
    String n = cls.getSimpleName();
    return n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
  }

  public String toString() { return getModule().getModuleName() + ":" + getTypeName(); }

  /** The frozen slots, base class first; a subclass field with a slot's name replaces it in place. */
  public synchronized Slot[] getSlots()
  {
    if (slots == null)
    {
      boolean complete = true;
      LinkedHashMap<String, Slot> map = new LinkedHashMap<>();
      List<Class> chain = new ArrayList<>();
      for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
      for (Class c : chain)
      {
        for (Field f : c.getDeclaredFields())
        {
          if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
          try
          {
            f.setAccessible(true);
            Slot s = (Slot)f.get(null);
            if (s == null) { complete = false; continue; }
            if (s.name == null) s.name = f.getName();
            map.put(f.getName(), s);
          }
          catch (Exception e) { throw new IllegalStateException(e); }
        }
      }
      Slot[] ret = map.values().toArray(new Slot[0]);
      // A class still running its static initializer has fields not yet set: scan again later.
      if (!complete) return ret;
      slots = ret;
    }
    return slots;
  }

  public Slot getSlot(String name)
  {
    for (Slot s : getSlots()) if (s.getName().equals(name)) return s;
    return null;
  }

  private final Class cls;
  private Slot[] slots;
}
