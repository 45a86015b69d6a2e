// Stand-in for the host framework: a menu entry running a command; its text is the command's label.
package javax.baja.ui;

import javax.baja.gx.BImage;

public class BMenuItem
  extends BWidget
{
  BMenuItem(Command c) { command = c; }

  /** The command choosing this item runs. */
  public Command getCommand() { return command; }

  public String getText() { return command == null ? "" : command.label; }

  public void setImage(BImage i) { image = i; }

  private final Command command;
  private BImage image;
}
