// Stand-in for the host framework: an email attachment: a file name, a MIME type and the bytes.
package javax.baja.email;

import javax.baja.sys.BBlob;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BBlobPart
  extends BComponent
{
  public static final Property fileName = newProperty(0, "", null);
  public static final Property mimeType = newProperty(0, "application/octet-stream", null);
  public static final Property blob = newProperty(0, BBlob.make(new byte[0]), null);

  public BBlobPart(String name, BBlob blob)
  {
    setString(fileName, name, null);
    set(BBlobPart.blob, blob, null);
  }

  private BBlobPart() {}

  public void setMimeType(String mime) { setString(mimeType, mime, null); }
}
