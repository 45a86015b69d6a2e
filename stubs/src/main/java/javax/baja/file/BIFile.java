// Stand-in for the host framework: a file reached by an ord.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BIFile
{
  BFileSpace getFileSpace();

  long getSize();

  OutputStream getOutputStream() throws IOException;

  InputStream getInputStream() throws IOException;

  byte[] read() throws IOException;
}
