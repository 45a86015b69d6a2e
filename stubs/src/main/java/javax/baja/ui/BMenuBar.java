// Stand-in for the host framework: a shell's menu bar.
package javax.baja.ui;

public class BMenuBar
  extends BWidget
{
}
