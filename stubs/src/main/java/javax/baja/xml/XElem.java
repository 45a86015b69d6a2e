// Stand-in for the host framework: an XML element with attributes, child elements and text.
package javax.baja.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XElem
{
  public XElem(String name) { this.name = name; }

  public String name() { return name; }

  public String get(String attr, String def) { return attrs.containsKey(attr) ? attrs.get(attr) : def; }

  public void setAttr(String name, String value) { attrs.put(name, value); }

  public void defineNs(String prefix, String uri) { attrs.put("xmlns:" + prefix, uri); }

  public XElem elem(String name)
  {
    for (Object o : content) if (o instanceof XElem && ((XElem)o).name.equals(name)) return (XElem)o;
    return null;
  }

  public XElem[] elems()
  {
    List<XElem> ret = new ArrayList<>();
    for (Object o : content) if (o instanceof XElem) ret.add((XElem)o);
    return ret.toArray(new XElem[0]);
  }

  /** The text content. */
  public String string()
  {
    StringBuilder s = new StringBuilder();
    for (Object o : content) if (o instanceof String) s.append(o);
    return s.toString();
  }

  public void addContent(XElem e) { content.add(e); }

  public void addText(String s) { content.add(s); }

  public void write(XWriter w) throws IOException
  {
    w.w("<").w(name);
    for (Map.Entry<String, String> a : attrs.entrySet()) w.w(" ").w(a.getKey()).w("=\"").esc(a.getValue()).w("\"");
    if (content.isEmpty())
    {
      w.w("/>");
      return;
    }
    w.w(">");
    for (Object o : content)
    {
      if (o instanceof XElem) ((XElem)o).write(w);
      else w.esc((String)o);
    }
    w.w("</").w(name).w(">");
  }

  private final String name;
  private final Map<String, String> attrs = new LinkedHashMap<>();
  private final List<Object> content = new ArrayList<>();
}
