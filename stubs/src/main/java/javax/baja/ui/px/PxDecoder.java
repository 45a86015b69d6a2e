// Stand-in for the host framework: decodes a px page (XML: <px><content> holding widgets by type name, properties as attributes, <ValueBinding ord=".."/> filling the widget's text) into a widget tree.
package javax.baja.ui.px;

import java.io.InputStream;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.registry.ModuleManifest;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.ui.BWidget;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PxDecoder
{
  /** Bindings of the page resolve against base. */
  public PxDecoder(BOrd base, InputStream in)
  {
    this.base = base;
    this.in = in;
  }

  /** The widget that the page's content element holds. */
  public BWidget decodeDocument() throws Exception
  {
    Element root;
    try { root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(); }
    finally { in.close(); }
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && n.getNodeName().equals("content"))
        for (Node w = n.getFirstChild(); w != null; w = w.getNextSibling())
          if (w instanceof Element) return widget((Element)w);
    throw new IllegalStateException("Px page without content");
  }

  private BWidget widget(Element e) throws Exception
  {
    BWidget w = (BWidget)typeClass(e.getTagName()).getDeclaredConstructor().newInstance();
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      String name = attrs.item(i).getNodeName();
      if (name.equals("name")) continue;
      Property p = w.getProperty(name);
      if (p == null) throw new IllegalStateException(e.getTagName() + " has no property " + name);
      w.set(p, (BSimple)((BSimple)w.get(p)).decodeFromString(attrs.item(i).getNodeValue()), null);
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element)) continue;
      Element kid = (Element)n;
      if (kid.getTagName().equals("ValueBinding")) w.setString(w.getProperty("text"), text(kid.getAttribute("ord")), null);
      else w.add(kid.hasAttribute("name") ? kid.getAttribute("name") : null, widget(kid));
    }
    return w;
  }

  /** The text of the value the ord names, relative to the base, with the facets of its slot. */
  private String text(String ord)
  {
    OrdTarget t = BOrd.make(base, ord).resolve(null);
    BObject v = t.get();
    BComponent c = t.getComponent();
    Slot s = t.getSlotInComponent();
    return v.toString(c != null && s != null ? c.getSlotFacets(s) : null);
  }

  /** A type of the module's manifest, else a widget type of the host (javax.baja.ui, javax.baja.ui.pane). */
  private static Class typeClass(String name) throws ClassNotFoundException
  {
    Class c = ModuleManifest.typeClass(name);
    if (c != null) return c;
    try { return Class.forName("javax.baja.ui.B" + name); }
    catch (ClassNotFoundException x) { return Class.forName("javax.baja.ui.pane.B" + name); }
  }

  private final BOrd base;
  private final InputStream in;
}
