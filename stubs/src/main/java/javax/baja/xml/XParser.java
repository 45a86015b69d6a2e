// Stand-in for the host framework: parses XML into XElems, handing on to the JDK's parser.
package javax.baja.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XParser
{
  public static XParser make(InputStream in) throws Exception { return new XParser(in); }

  private XParser(InputStream in) { this.in = in; }

  public XElem parse(boolean close) throws Exception
  {
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      return convert(f.newDocumentBuilder().parse(in).getDocumentElement());
    }
    finally
    {
      if (close) in.close();
    }
  }

  private static XElem convert(Element e)
  {
    XElem x = new XElem(e.getTagName());
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) x.setAttr(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element) x.addContent(convert((Element)n));
      else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) x.addText(n.getNodeValue());
    }
    return x;
  }

  private final InputStream in;
}
