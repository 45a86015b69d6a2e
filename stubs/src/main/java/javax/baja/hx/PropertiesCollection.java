// Stand-in for the host framework: element attributes and styles an hx update sets, written as script lines.
package javax.baja.hx;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertiesCollection
{
  /** Attributes of an element. */
  public static class Properties
  {
    public Properties() {}

    public void add(String name, String value) { map.put(name, value); }

    public void write(String id, HxOp op) throws Exception
    {
      for (Map.Entry<String, String> e : map.entrySet())
        op.getHtmlWriter().w(element(id) + ".setAttribute(" + quote(e.getKey()) + "," + quote(e.getValue()) + ");\n");
    }

    private final Map<String, String> map = new LinkedHashMap<>();
  }

  /** Styles of an element (the widget's own element by default). */
  public static class Styles
  {
    public Styles() {}

    public void add(String name, String value) { map.put(name, value); }

    public void write(HxOp op) throws Exception { write(op.path, op); }

    public void write(String id, HxOp op) throws Exception
    {
      for (Map.Entry<String, String> e : map.entrySet())
        op.getHtmlWriter().w(element(id) + ".style.setProperty(" + quote(e.getKey()) + "," + quote(e.getValue()) + ");\n");
    }

    private final Map<String, String> map = new LinkedHashMap<>();
  }

  static String element(String id) { return "document.getElementById(" + quote(id) + ")"; }

  static String quote(String s) { return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'"; }
}
