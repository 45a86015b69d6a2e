// Stand-in for the host framework: a window over an owner widget; headless, an open window sits (running) in its owner's shell.
package javax.baja.ui;

public class BWindow
  extends BWidget
{
  public BWindow(BWidget owner, BWidget content)
  {
    this.owner = owner;
    if (content != null) add("content", content);
  }

  /**
   * Empty here, unlike the framework's window, which sizes itself.
   */
  public void setScreenSizeToPreferredSize() {}

  public void setBoundsCenteredOnScreen() {}

  /** Opens over the owner's shell, which runs it while it is open. */
  public void open()
  {
    open = true;
    BWidgetShell shell = getShell();
    if (shell != null && getParent() == null) shell.add(null, this);
  }

  public void close()
  {
    open = false;
    if (getParent() instanceof BWidgetShell) ((BWidgetShell)getParent()).remove(this);
  }

  public boolean isOpen() { return open; }

  final BWidget owner;
  private volatile boolean open;
}
