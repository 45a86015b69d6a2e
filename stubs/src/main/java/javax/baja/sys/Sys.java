// Stand-in for the host framework: types, services, modules and the running station.
package javax.baja.sys;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public final class Sys
{
  public static Type loadType(Class cls) { return types.computeIfAbsent(cls, Type::new); }

  /** The first component of the running station of that type, or a service that names the type. */
  public static BComponent getService(Type t)
  {
    BStation s = station;
    BComponent found = s == null ? null : find(s, t);
    if (found == null) throw new ServiceNotFoundException(t.toString());
    return found;
  }

  private static BComponent find(BComponent c, Type t)
  {
    // Any component of the type matches, registered service or not, searched depth first.
    if (c.getType().is(t)) return c;
    if (c instanceof BIService)
      for (Type st : ((BIService)c).getServiceTypes()) if (st.is(t)) return c;
    for (BComponent kid : c.getChildren(BComponent.class))
    {
      BComponent r = find(kid, t);
      if (r != null) return r;
    }
    return null;
  }

  public static boolean atSteadyState() { BStation s = station; return s != null && s.steady; }

  /** Only this module is installed here; any other module answers null. */
  public static BModule loadModule(String name) { return "kodarotenant".equals(name) ? BModule.make(name) : null; }

  public static File getBajaHome() { BStation s = station; return s == null ? new File(".") : s.getHome(); }

  public static BStation getStation() { return station; }

  static volatile BStation station;
  private static final ConcurrentHashMap<Class, Type> types = new ConcurrentHashMap<>();
}
