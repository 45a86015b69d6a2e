// Stand-in for the host framework: the profile shaping the workbench in a browser (the bars its shell has, which views open); this one has every bar.
package javax.baja.workbench.web;

import javax.baja.agent.AgentInfo;
import javax.baja.sys.BObject;
import javax.baja.ui.BMenuBar;
import javax.baja.ui.BToolBar;
import javax.baja.workbench.BWbLocatorBar;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.BWbStatusBar;

public class BWbWebProfile
  extends BObject
{
  public BWbWebProfile() {}

  public BWbWebProfile(BWbShell shell) { this.shell = shell; }

  public boolean hasView(BObject obj, AgentInfo info) { return true; }

  public boolean hasSideBar() { return true; }

  public boolean hasTools() { return true; }

  public BWbStatusBar makeStatusBar() { return new BWbStatusBar(); }

  public BMenuBar makeMenuBar() { return new BMenuBar(); }

  public BToolBar makeToolBar() { return new BToolBar(); }

  public BWbLocatorBar makeLocatorBar() { return new BWbLocatorBar(); }

  private BWbShell shell;
}
