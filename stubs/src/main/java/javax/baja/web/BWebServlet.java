// Stand-in for the host framework: a servlet component served under /<servletName>; GET and POST go to doGet and doPost.
package javax.baja.web;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BWebServlet
  extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public static final Property servletName = newProperty(0, "", null);

  public BWebServlet() {}

  public boolean getEnabled() { return getBoolean(enabled); }

  public String getServletName() { return getString(servletName); }

  public void service(WebOp op) throws Exception
  {
    String m = op.getRequest().getMethod();
    if ("GET".equalsIgnoreCase(m)) doGet(op);
    else if ("POST".equalsIgnoreCase(m)) doPost(op);
    else op.getResponse().sendError(405, m + " not supported");
  }

  public void doGet(WebOp op) throws Exception { op.getResponse().sendError(405, "GET not supported"); }

  public void doPost(WebOp op) throws Exception { op.getResponse().sendError(405, "POST not supported"); }
}
