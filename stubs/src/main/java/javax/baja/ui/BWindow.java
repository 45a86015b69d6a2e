// Stand-in for the host framework: a window over an owner widget; headless, open and close only flip a flag.
package javax.baja.ui;

public class BWindow
  extends BWidget
{
  public BWindow(BWidget owner, BWidget content)
  {
    this.owner = owner;
    if (content != null) add("content", content);
  }

  public void setScreenSizeToPreferredSize() {}

  public void setBoundsCenteredOnScreen() {}

  public void open() { open = true; }

  public void close() { open = false; }

  public boolean isOpen() { return open; }

  final BWidget owner;
  private volatile boolean open;
}
