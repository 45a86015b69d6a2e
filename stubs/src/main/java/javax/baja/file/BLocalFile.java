// Stand-in for the host framework: a file of the station home, or a read-only module resource.
package javax.baja.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;

public class BLocalFile
  extends BObject
  implements BIFile
{
  public BLocalFile(BFileSpace space, File file)
  {
    this.space = space;
    this.file = file;
    this.resource = null;
  }

  private BLocalFile(String resource)
  {
    this.space = null;
    this.file = null;
    this.resource = resource;
  }

  /** A module ord body (//kodarotenant/path) as a classpath resource of that module; of the host's icons module, only the stand-in's blank icons/x16/trashCan.png. */
  public static BLocalFile module(String body)
  {
    String path = body.equals("//icons/x16/trashCan.png") ? body.substring(2) : body.replaceFirst("^//kodarotenant/", "");
    if (path.equals(body) || BLocalFile.class.getClassLoader().getResource(path) == null)
      throw new UnresolvedException("No module file " + body);
    return new BLocalFile(path);
  }

  public BFileSpace getFileSpace() { return space; }

  public long getSize()
  {
    if (file != null) return file.length();
    try { return read().length; }
    catch (IOException e) { return 0; }
  }

  public OutputStream getOutputStream() throws IOException
  {
    if (file == null) throw new IOException("Read-only module file " + resource);
    file.getParentFile().mkdirs();
    return new FileOutputStream(file);
  }

  public InputStream getInputStream() throws IOException
  {
    if (file != null) return new FileInputStream(file);
    InputStream in = BLocalFile.class.getClassLoader().getResourceAsStream(resource);
    if (in == null) throw new FileNotFoundException(resource);
    return in;
  }

  public byte[] read() throws IOException
  {
    try (InputStream in = getInputStream())
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toByteArray();
    }
  }

  public String toString() { return file != null ? file.getPath() : resource; }

  private final BFileSpace space;
  private final File file;
  private final String resource;
}
