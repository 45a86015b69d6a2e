// Stand-in for the host framework: the shell's status bar.
package javax.baja.workbench;

import javax.baja.ui.BWidget;

public class BWbStatusBar
  extends BWidget
{
}
