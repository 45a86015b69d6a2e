// Stand-in for the host framework: how a button is drawn.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BButtonStyle
  extends BFrozenEnum
{
  public static final BButtonStyle toolBar = new BButtonStyle(0);

  private BButtonStyle(int ordinal) { super(ordinal); }
}
