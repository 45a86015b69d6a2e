// Stand-in for the host framework: an ord (scheme:body|scheme:body ...) and its resolution against a base.
package javax.baja.naming;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.file.BFileSpace;
import javax.baja.file.BLocalFile;
import javax.baja.registry.ModuleManifest;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.xml.XElem;

/**
 * Resolves an ord by splitting it at each '|' into scheme:body parts and applying each in turn to
 * the result of the one before, starting from the base. Its file scheme takes only bodies starting
 * with ^, a path under the station home, and throws for any other body, unlike the framework's
 * file scheme, which also resolves paths from other roots.
 */
public final class BOrd
  extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;

  public static BOrd make(String s) { return s == null || s.trim().isEmpty() || s.equals("null") ? NULL : new BOrd(s.trim()); }

  public static BOrd make(BOrd base, String child) { return base.isNull() ? make(child) : make(base.s + "|" + child); }

  private BOrd(String s) { this.s = s; }

  public boolean isNull() { return this == NULL || s.equals("null"); }

  public BObject get() { return resolve(null).get(); }

  public BObject get(BObject base) { return resolve(base).get(); }

  public OrdTarget resolve(BObject base) { return resolve(base, null); }

  public OrdTarget resolve(BObject base, Context cx)
  {
    if (isNull()) throw new UnresolvedException("null ord");
    OrdTarget t = base == null ? null : new OrdTarget(null, base);
    for (String part : s.split("\\|"))
    {
      int colon = part.indexOf(':');
      if (colon < 0) throw new SyntaxException("Not an ord: " + s);
      t = resolve(t, new Query(part.substring(0, colon).trim(), part.substring(colon + 1)));
    }
    return t;
  }

  private OrdTarget resolve(OrdTarget t, Query q)
  {
    String body = q.getBody();
    switch (q.getScheme())
    {
      case "local":
        return t;
      case "station":
        if (Sys.getStation() == null) throw new UnresolvedException("No station: " + s);
        return new OrdTarget(t, Sys.getStation());
      case "h":
        BComponent c = BComponent.lookupHandle(body);
        if (c == null) throw new UnresolvedException("No handle " + body);
        return new OrdTarget(t, c);
      case "slot":
        return slot(t, body);
      case "view":
        return new OrdTarget(t, t.get(), t.getSlotInComponent(), body.contains("?") ? body.substring(0, body.indexOf('?')) : body);
      case "file":
        if (!body.startsWith("^")) throw new UnresolvedException("Only station files here: " + s);
        BStation st = Sys.getStation();
        if (st == null) throw new UnresolvedException("No station: " + s);
        BFileSpace space = new BFileSpace(st.getHome());
        File f = body.length() == 1 ? st.getHome() : new File(st.getHome(), body.substring(1));
        return new OrdTarget(t, new BLocalFile(space, f));
      case "module":
        return new OrdTarget(t, BLocalFile.module(body));
      default:
        return scheme(q.getScheme()).resolve(t, q);
    }
  }

  /** Walks a slot path from the station root (absolute) or from the base; the last name may be an action. */
  private OrdTarget slot(OrdTarget t, String path)
  {
    BObject cur;
    if (path.startsWith("/"))
    {
      cur = Sys.getStation();
      if (cur == null) throw new UnresolvedException("No station: " + s);
      t = new OrdTarget(t, cur);
    }
    else
    {
      if (t == null) throw new UnresolvedException("No base for " + s);
      cur = t.get();
    }
    for (String name : path.split("/"))
    {
      if (name.isEmpty()) continue;
      if (!(cur instanceof BComplex)) throw new UnresolvedException("Not found: " + s);
      BComplex c = (BComplex)cur;
      if (name.equals(".."))
      {
        cur = c.getParent();
        if (cur == null) throw new UnresolvedException("Not found: " + s);
        t = new OrdTarget(t, cur);
        continue;
      }
      Slot slot = c.getSlot(name);
      if (slot == null) throw new UnresolvedException("Not found: " + name + " in " + s);
      if (slot instanceof Action) return new OrdTarget(t, c, slot, null);
      BValue v = c.get(name);
      if (v == null) throw new UnresolvedException("Not found: " + name + " in " + s);
      t = new OrdTarget(t, v, v instanceof BComplex ? null : slot, null);
      cur = v;
    }
    return t;
  }

  /** The ord scheme the module manifest registers under that id. */
  private BOrdScheme scheme(String id)
  {
    return schemes.computeIfAbsent(id, k -> {
      XElem list = ModuleManifest.get().elem("ordSchemes");
      for (XElem e : list == null ? new XElem[0] : list.elems())
      {
        if (!id.equals(e.get("id", null))) continue;
        try
        {
          Constructor c = ModuleManifest.typeClass(e.get("type", null)).getDeclaredConstructor();
          c.setAccessible(true);
          return (BOrdScheme)c.newInstance();
        }
        catch (ReflectiveOperationException x) { throw new UnresolvedException("Cannot make ord scheme " + id + ": " + x); }
      }
      throw new UnresolvedException("Unknown scheme " + id + ": " + s);
    });
  }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }

  public int hashCode() { return s.hashCode(); }

  public String toString() { return s; }

  private static final class Query
    implements OrdQuery
  {
    Query(String scheme, String body)
    {
      this.scheme = scheme;
      this.body = body;
    }

    public String getScheme() { return scheme; }

    public String getBody() { return body; }

    private final String scheme;
    private final String body;
  }

  private static final Map<String, BOrdScheme> schemes = new ConcurrentHashMap<>();
  private final String s;
}
