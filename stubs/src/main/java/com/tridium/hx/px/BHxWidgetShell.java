// Stand-in for the host framework: the browser shell of a px page (not a workbench shell: its widgets have no getShell()): shows the px view its target names, running, and writes it as HTML (widgets with a browser renderer registered in the module manifest write their own markup and update script inside their element).
package com.tridium.hx.px;

import java.io.Writer;

import javax.baja.agent.AgentInfo;
import javax.baja.hx.HxOp;
import javax.baja.hx.px.BHxPxWidget;
import javax.baja.naming.OrdTarget;
import javax.baja.registry.ModuleManifest;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.px.PxDecoder;

public class BHxWidgetShell
  extends BWidget
{
  /** Shows the px view the target names, decoded against its component, and runs it. */
  public BHxWidgetShell(OrdTarget target)
  {
    this.target = target;
    startAsRoot();
    try
    {
      BWidget page = PxDecoder.decodeView(target);
      if (page != null) add("content", page);
    }
    catch (Exception e) { throw new BajaRuntimeException("Cannot open " + target.getView() + ": " + e, e); }
  }

  public OrdTarget getActiveOrdTarget() { return target; }

  /** The page as HTML: a div per widget holding a label's text and its kids, or the markup and update script of the widget's registered renderer. */
  public void write(Writer out) throws Exception
  {
    BWidget page = (BWidget)get("content");
    if (page != null) write(page, "content", out);
    out.flush();
  }

  private void write(BWidget w, String path, Writer out) throws Exception
  {
    HxOp op = new HxOp(w, path, out);
    op.getHtmlWriter().w("<div").attr("id", path).w(">");
    BHxPxWidget agent = agent(w.getType());
    if (agent != null)
    {
      w.computePreferredSize();
      agent.write(op);
      op.getHtmlWriter().w("<script>\n");
      agent.update((int)w.getWidth(), (int)w.getHeight(), true, op);
      op.getHtmlWriter().w("</script>\n");
    }
    else
    {
      if (w instanceof BLabel) op.getHtmlWriter().w(((BLabel)w).getText().replace("&", "&amp;").replace("<", "&lt;"));
      for (BWidget kid : w.getChildren(BWidget.class)) if (kid.isVisible()) write(kid, path + "." + kid.getName(), out);
    }
    op.getHtmlWriter().w("</div>\n");
  }

  /** The browser renderer that the manifest's agents register on the type (or a supertype). */
  private static BHxPxWidget agent(Type type)
  {
    for (Class c : ModuleManifest.agentsOn(type.getTypeClass()))
      if (BHxPxWidget.class.isAssignableFrom(c)) return (BHxPxWidget)new AgentInfo(Sys.loadType(c)).getInstance();
    return null;
  }

  private final OrdTarget target;
}
