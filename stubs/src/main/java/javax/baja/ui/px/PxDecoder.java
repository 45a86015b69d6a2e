// Stand-in for the host framework: decodes a px page (XML: <px><content> holding widgets by type name, properties as attributes, <ValueBinding ord=".." widgetProperty=".."/> filling a widget property, text by default) into a widget tree.
package javax.baja.ui.px;

import java.io.InputStream;

import javax.baja.agent.BPxView;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.registry.ModuleManifest;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.tridium.hx.px.BHxWidgetShell;

public class PxDecoder
{
  /** Bindings of the page resolve against base, unless the page runs under an editor or a browser shell (see ValueBinding). */
  public PxDecoder(BOrd base, InputStream in)
  {
    this.base = base;
    this.in = in;
  }

  /** The page of the px view a target names (a trailing view:Name naming a BPxView slot of its component), decoded against that component, or null. */
  public static BWidget decodeView(OrdTarget t) throws Exception
  {
    BValue v = t.getView() != null && t.get() instanceof BComponent ? ((BComponent)t.get()).get(t.getView()) : null;
    if (!(v instanceof BPxView)) return null;
    BComponent c = (BComponent)t.get();
    return new PxDecoder(c.getAbsoluteOrd(), ((BIFile)((BPxView)v).getPxFile().get(c)).getInputStream()).decodeDocument();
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
      if (!kid.getTagName().equals("ValueBinding")) w.add(kid.hasAttribute("name") ? kid.getAttribute("name") : null, widget(kid));
      else
      {
        String prop = kid.hasAttribute("widgetProperty") ? kid.getAttribute("widgetProperty") : "text";
        if (w.getProperty(prop) == null) throw new IllegalStateException(e.getTagName() + " has no property " + prop);
        ValueBinding b = new ValueBinding(base, BOrd.make(kid.getAttribute("ord")), prop);
        w.add("binding?", b);
        b.bind(null);
      }
    }
    return w;
  }

  /**
   * A value binding: fills a property of its widget with the value its ord names. It resolves
   * against the component of the page it runs in (the value of the editor above it, or the
   * target of the browser shell above it), else against the base the page was decoded with.
   */
  public static final class ValueBinding
    extends BComponent
  {
    public ValueBinding() { this(BOrd.NULL, BOrd.NULL, "text"); }

    ValueBinding(BOrd base, BOrd ord, String widgetProperty)
    {
      this.base = base;
      this.ord = ord;
      this.widgetProperty = widgetProperty;
    }

    public void started() { bind(page()); }

    /** Resolved against page (or the base when page is null); an ord that does not resolve there leaves the property unbound. */
    void bind(BObject page)
    {
      if (!(getParent() instanceof BWidget)) return;
      BWidget w = (BWidget)getParent();
      Property p = w.getProperty(widgetProperty);
      if (unbound == null) unbound = w.get(p);
      OrdTarget t;
      try { t = page != null ? ord.resolve(page) : BOrd.make(base, ord.toString()).resolve(null); }
      catch (RuntimeException x)
      {
        w.set(p, unbound, null);
        return;
      }
      BObject v = t.get();
      if (w.get(p) instanceof BNumber)
        w.set(p, BDouble.make(v instanceof BNumber ? ((BNumber)v).getDouble() : v instanceof BStatusNumeric ? ((BStatusNumeric)v).getValue() : Double.parseDouble(v.toString())), null);
      else
      {
        BComponent c = t.getComponent();
        Slot s = t.getSlotInComponent();
        w.setString(p, v.toString(c != null && s != null ? c.getSlotFacets(s) : null), null);
      }
    }

    /** The component of the page: the nearest editor's value or browser shell's target above. */
    private BObject page()
    {
      for (BComplex c = getParent(); c != null; c = c.getParent())
      {
        if (c instanceof BWbEditor) return ((BWbEditor)c).getCurrentValue();
        if (c instanceof BHxWidgetShell) return ((BHxWidgetShell)c).getActiveOrdTarget().get();
      }
      return null;
    }

    private final BOrd base;
    private final BOrd ord;
    private final String widgetProperty;
    private BValue unbound;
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
