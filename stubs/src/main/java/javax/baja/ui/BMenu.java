// Stand-in for the host framework: a (popup) menu whose children are its items and submenus; headless, open shows nothing.
package javax.baja.ui;

import javax.baja.sys.BValue;

public class BMenu
  extends BWidget
{
  public BMenu() {}

  public BMenuItem add(String name, Command c)
  {
    BMenuItem item = new BMenuItem(c);
    add(name, item);
    return item;
  }

  public void open(BWidget owner, double x, double y) {}

  public BMenu getSubMenu(String name)
  {
    BValue v = get(name);
    return v instanceof BMenu ? (BMenu)v : null;
  }

  public BMenuItem[] getMenuItems() { return getChildren(BMenuItem.class); }
}
