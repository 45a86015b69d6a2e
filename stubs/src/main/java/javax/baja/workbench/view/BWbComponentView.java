// Stand-in for the host framework: a workbench view of one component.
package javax.baja.workbench.view;

import javax.baja.workbench.BWbEditor;

public class BWbComponentView
  extends BWbEditor
{
  public BWbComponentView() {}
}
