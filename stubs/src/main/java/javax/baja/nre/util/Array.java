// Stand-in for the host framework: a growable typed array.
package javax.baja.nre.util;

import java.util.ArrayList;

public class Array
{
  public Array(Class of) { this.of = of; }

  public void add(Object o) { list.add(o); }

  public int size() { return list.size(); }

  public Object trim() { return list.toArray((Object[])java.lang.reflect.Array.newInstance(of, list.size())); }

  private final Class of;
  private final ArrayList<Object> list = new ArrayList<>();
}
