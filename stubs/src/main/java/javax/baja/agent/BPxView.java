// Stand-in for the host framework: a view slot that names a px file.
package javax.baja.agent;

import javax.baja.naming.BOrd;
import javax.baja.sys.BStruct;

public class BPxView
  extends BStruct
{
  public BPxView(BOrd pxFile) { this.pxFile = pxFile; }

  public BOrd getPxFile() { return pxFile; }

  public boolean equivalent(Object o) { return o instanceof BPxView && ((BPxView)o).pxFile.equals(pxFile); }

  private final BOrd pxFile;
}
