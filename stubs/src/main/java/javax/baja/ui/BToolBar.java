// Stand-in for the host framework: a shell's tool bar.
package javax.baja.ui;

public class BToolBar
  extends BWidget
{
}
