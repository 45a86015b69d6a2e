// Stand-in for the host framework: a push button bound to a command.
package javax.baja.ui;

import javax.baja.gx.BBrush;
import javax.baja.ui.enums.BButtonStyle;

public class BButton
  extends BWidget
{
  public BButton() {}

  public BButton(Command c) { setCommand(c, true, true); }

  /** The command a press runs. */
  public Command getCommand() { return command; }

  /**
   * useLabel and useIcon are ignored.
   */
  public void setCommand(Command c, boolean useLabel, boolean useIcon) { command = c; }

  public void setButtonStyle(BButtonStyle s) { style = s; }

  public void setBackground(BBrush b) { background = b; }

  private Command command;
  private BButtonStyle style;
  private BBrush background;
}
