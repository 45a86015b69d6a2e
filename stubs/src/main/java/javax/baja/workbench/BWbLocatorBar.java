// Stand-in for the host framework: the shell's locator (ord path) bar.
package javax.baja.workbench;

import javax.baja.ui.BWidget;

public class BWbLocatorBar
  extends BWidget
{
}
