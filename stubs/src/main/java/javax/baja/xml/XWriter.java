// Stand-in for the host framework: writes XML text to a stream (UTF-8).
package javax.baja.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class XWriter
{
  public XWriter(OutputStream out) throws IOException
  {
    this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    this.out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
  }

  XWriter w(String s) throws IOException
  {
    out.write(s);
    return this;
  }

  XWriter esc(String s) throws IOException
  {
    return w(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
  }

  public void close()
  {
    try { out.close(); }
    catch (IOException e) { throw new java.io.UncheckedIOException(e); }
  }

  private final Writer out;
}
