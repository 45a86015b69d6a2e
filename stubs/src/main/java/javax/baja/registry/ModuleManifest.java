// Stand-in for the host framework: the module's manifest (module-include.xml on the classpath), read once; its types by name and the agents on them.
package javax.baja.registry;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BajaRuntimeException;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

public final class ModuleManifest
{
  /** The manifest's root element. */
  public static synchronized XElem get()
  {
    if (root == null)
    {
      try (InputStream in = ModuleManifest.class.getClassLoader().getResourceAsStream("module-include.xml"))
      {
        if (in == null) throw new IllegalStateException("No module-include.xml");
        root = XParser.make(in).parse(false);
      }
      catch (Exception e) { throw new BajaRuntimeException("Cannot read module-include.xml", e); }
    }
    return root;
  }

  /** The class of a type the manifest declares (name as in <type name="...">), or null. */
  public static Class typeClass(String typeName)
  {
    XElem types = get().elem("types");
    for (XElem t : types == null ? new XElem[0] : types.elems())
    {
      if (!typeName.equals(t.get("name", null))) continue;
      try { return Class.forName(t.get("class", null)); }
      catch (ClassNotFoundException e) { throw new BajaRuntimeException("No class for type " + typeName, e); }
    }
    return null;
  }

  /** The classes of the agents (views, field editors) registered on cls or a supertype of it, in manifest order. */
  public static List<Class> agentsOn(Class cls)
  {
    List<Class> ret = new ArrayList<>();
    XElem agents = get().elem("agents");
    for (XElem a : agents == null ? new XElem[0] : agents.elems())
    {
      Class on = typeClass(a.get("on", null));
      if (on != null && on.isAssignableFrom(cls)) ret.add(typeClass(a.get("type", null)));
    }
    return ret;
  }

  private static XElem root;

  private ModuleManifest() {}
}
