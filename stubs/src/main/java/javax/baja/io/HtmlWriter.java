// Stand-in for the host framework: a writer of HTML text.
package javax.baja.io;

import java.io.PrintWriter;
import java.io.Writer;

public class HtmlWriter
{
  public HtmlWriter(Writer out) { this.out = new PrintWriter(out, true); }

  public HtmlWriter w(String s)
  {
    out.print(s);
    out.flush();
    return this;
  }

  public HtmlWriter attr(String name, int value) { return attr(name, String.valueOf(value)); }

  public HtmlWriter attr(String name, String value) { return w(" " + name + "='" + value.replace("'", "&#39;") + "'"); }

  private final PrintWriter out;
}
