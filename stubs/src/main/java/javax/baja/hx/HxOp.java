// Stand-in for the host framework: one browser (hx) render or update of a widget: the object, its id scope and the HTML writer.
package javax.baja.hx;

import java.io.Writer;

import javax.baja.io.HtmlWriter;
import javax.baja.sys.BObject;

public class HxOp
{
  /** Renders obj into out; element ids are scoped under path. */
  public HxOp(BObject obj, String path, Writer out)
  {
    this.obj = obj;
    this.path = path;
    this.out = new HtmlWriter(out);
  }

  public HtmlWriter getHtmlWriter() { return out; }

  /** The page-wide id of an element of this widget. */
  public String scope(String id) { return path + "." + id; }

  public BObject get() { return obj; }

  final String path;
  private final BObject obj;
  private final HtmlWriter out;
}
