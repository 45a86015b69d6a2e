// Stand-in for the host framework: decodes a px page into a widget tree (for now an empty container; the page is not read yet).
package javax.baja.ui.px;

import java.io.InputStream;

import javax.baja.naming.BOrd;
import javax.baja.ui.BWidget;

public class PxDecoder
{
  /** Bindings of the page resolve against base. */
  public PxDecoder(BOrd base, InputStream in)
  {
    this.base = base;
    this.in = in;
  }

  public BWidget decodeDocument() throws Exception
  {
    in.close();
    return new BWidget();
  }

  private final BOrd base;
  private final InputStream in;
}
