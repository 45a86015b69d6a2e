// Stand-in for the host framework: an immutable set of named values; it is also a Context carrying itself.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.units.BUnit;
import javax.baja.user.BUser;

public final class BFacets
  extends BSimple
  implements Context
{
  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  public static final String PRECISION = "precision";
  public static final String SHOW_TIME_ZONE = "showTimeZone";
  public static final String SHOW_SECONDS = "showSeconds";
  public static final String SHOW_MILLISECONDS = "showMilliseconds";

  public static BFacets make(String key, BObject value) { return make(NULL, key, value); }

  public static BFacets make(String key, String value) { return make(NULL, key, BString.make(value)); }

  public static BFacets make(BFacets base, String key, BObject value)
  {
    LinkedHashMap<String, BObject> m = new LinkedHashMap<>(base == null ? NULL.map : base.map);
    m.put(key, value);
    return new BFacets(m);
  }

  public static BFacets make(String[] keys, BObject[] values)
  {
    LinkedHashMap<String, BObject> m = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) m.put(keys[i], values[i]);
    return new BFacets(m);
  }

  public static BFacets makeNumeric(int precision) { return make(PRECISION, BInteger.make(precision)); }

  public static BFacets makeNumeric(BUnit unit, int precision, double min, double max)
  {
    BFacets f = make(makeNumeric(precision), "min", BDouble.make(min));
    f = make(f, "max", BDouble.make(max));
    return unit == null ? f : make(f, "units", unit);
  }

  private BFacets(Map<String, BObject> map) { this.map = map; }

  public BObject get(String key) { return map.get(key); }

  public boolean getBoolean(String key, boolean def)
  {
    BObject v = map.get(key);
    return v instanceof BBoolean ? ((BBoolean)v).getBoolean() : def;
  }

  public BUser getUser() { return null; }

  public BFacets getFacets() { return this; }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).toString().equals(toString()); }

  public int hashCode() { return toString().hashCode(); }

  public String toString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet()) s.append(s.length() > 0 ? "," : "").append(e.getKey()).append('=').append(e.getValue());
    return s.toString();
  }

  private final Map<String, BObject> map;
}
