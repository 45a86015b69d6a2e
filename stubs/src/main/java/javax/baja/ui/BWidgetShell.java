// Stand-in for the host framework: the top of a widget tree (workbench or browser shell).
package javax.baja.ui;

public class BWidgetShell
  extends BWidget
{
}
