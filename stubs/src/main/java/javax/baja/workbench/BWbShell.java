// Stand-in for the host framework: the workbench shell; hyperlink makes an ord's target the active one and opens the px view it names in an editor; in a browser it has the bars its user's web profile makes.
package javax.baja.workbench;

import java.lang.reflect.Constructor;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.BPxView;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.registry.ModuleManifest;
import javax.baja.sys.BComplex;
import javax.baja.sys.Sys;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.px.PxDecoder;
import javax.baja.user.BUser;
import javax.baja.web.BWebProfileConfig;
import javax.baja.workbench.web.BWbWebProfile;

public class BWbShell
  extends BWidgetShell
{
  public BWbShell() {}

  /** The workbench user opens in a browser: the profile the user's web profile config names, made for this shell, gives its bars. */
  public BWbShell(BUser user)
  {
    try
    {
      String spec = ((BComplex)user.get(BUser.webProfileConfig)).get(BWebProfileConfig.typeSpec).toString();
      Class cls = ModuleManifest.typeClass(spec.substring(spec.indexOf(':') + 1));
      Constructor c = (cls == null ? BWbWebProfile.class : cls).getDeclaredConstructor(BWbShell.class);
      profile = (BWbWebProfile)c.newInstance(this);
    }
    catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot make the web profile of " + user.getUsername(), e); }
    bar("menuBar", profile.makeMenuBar());
    bar("toolBar", profile.makeToolBar());
    bar("locatorBar", profile.makeLocatorBar());
    bar("statusBar", profile.makeStatusBar());
    if (profile.hasSideBar()) add("sideBar", new BWidget());
    if (profile.hasTools()) add("tools", new BMenu());
  }

  private void bar(String name, BWidget bar) { if (bar != null) add(name, bar); }

  /** The target of the ord last hyperlinked to, or null. */
  public OrdTarget getActiveOrdTarget() { return active; }

  /** Makes the ord's target the active one; a px view it names (that the profile lets open) is decoded against its component and shown, running, in an editor of that component. */
  public void hyperlink(BOrd ord) throws Exception
  {
    OrdTarget t = ord.resolve(null);
    active = t;
    BWidget page = PxDecoder.decodeView(t);
    if (page == null || (profile != null && !profile.hasView(t.get(), new AgentInfo(Sys.loadType(BPxView.class)))))
    {
      show(null);
      return;
    }
    BWbEditor editor = new BWbEditor();
    editor.loadValue(t.get());
    editor.setContent(page);
    show(editor);
  }

  private volatile OrdTarget active;
  private BWbWebProfile profile;
}
