// Stand-in for the host framework: a menu entry for an action command.
package javax.baja.ui;

public class BActionMenuItem
  extends BMenuItem
{
  public BActionMenuItem(Command c) { super(c); }
}
