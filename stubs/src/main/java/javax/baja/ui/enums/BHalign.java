// Stand-in for the host framework: horizontal alignment.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BHalign
  extends BFrozenEnum
{
  public static final BHalign center = new BHalign(0);

  private BHalign(int ordinal) { super(ordinal); }
}
