// Stand-in for the host framework: the browser renderer of a px widget (writes its HTML, then updates it).
package javax.baja.hx.px;

import javax.baja.hx.HxOp;
import javax.baja.sys.BObject;

public class BHxPxWidget
  extends BObject
{
  protected BHxPxWidget() {}

  public void write(HxOp op) throws Exception {}

  public void update(int width, int height, boolean forceUpdate, HxOp op) throws Exception {}
}
