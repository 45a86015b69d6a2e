// Stand-in for the host framework: the web service; Jetty on 127.0.0.1 serves each BWebServlet of the station under /<servletName> after an HTTP Basic login, /ord?<module ord>, and /ord?<ord>|view:<px view> as a browser px page.
package javax.baja.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.baja.file.BIFile;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.security.BPasswordAuthenticator;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.tridium.hx.px.BHxWidgetShell;

public class BWebService
  extends BComponent
{
  public BWebService() {}

  /** The port listened on (-Dweb.port, default 8080; 0 takes a free one), or -1 while stopped. */
  public int getPort()
  {
    Server s = server;
    return s == null ? -1 : ((ServerConnector)s.getConnectors()[0]).getLocalPort();
  }

  public void started() throws Exception
  {
    Server s = new Server();
    ServerConnector c = new ServerConnector(s);
    c.setHost("127.0.0.1");
    // The port here comes from the web.port system property, not from a port setting on the
    // service itself as in the framework's web service, and this connector listens on the loopback
    // address only.
    c.setPort(Integer.getInteger("web.port", 8080));
    s.addConnector(c);
    ServletContextHandler h = new ServletContextHandler();
    h.addServlet(new ServletHolder(new Dispatcher()), "/*");
    s.setHandler(h);
    s.start();
    server = s;
  }

  public void stopped() throws Exception
  {
    Server s = server;
    server = null;
    if (s != null) s.stop();
  }

  /** The user named in the request's Basic credentials if the password matches, else null. */
  static BUser login(HttpServletRequest req)
  {
    String h = req.getHeader("Authorization");
    if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
    String[] up;
    try { up = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2); }
    catch (IllegalArgumentException e) { return null; }
    BUser user = up.length < 2 ? null : BUserService.getService().getUser(up[0]);
    if (user == null || !(user.getAuthenticator() instanceof BPasswordAuthenticator)) return null;
    return ((BPasswordAuthenticator)user.getAuthenticator()).getPassword().equals(BPassword.make(up[1])) ? user : null;
  }

  /** The station's servlet of that name, or null. */
  static BWebServlet find(BComponent c, String name)
  {
    if (c instanceof BWebServlet && ((BWebServlet)c).getServletName().equals(name)) return (BWebServlet)c;
    for (BComponent kid : c.getChildren(BComponent.class))
    {
      BWebServlet s = find(kid, name);
      if (s != null) return s;
    }
    return null;
  }

  static void serveOrd(HttpServletRequest req, HttpServletResponse res) throws IOException
  {
    String q = req.getQueryString() == null ? "" : URLDecoder.decode(req.getQueryString(), "UTF-8");
    if (!q.startsWith("module:") && q.contains("|view:"))
    {
      StringWriter page = new StringWriter();
      try { new BHxWidgetShell(BOrd.make(q).resolve(null)).write(page); }
      catch (Exception e)
      {
        res.sendError(404, "Not found: " + q);
        return;
      }
      res.setContentType("text/html;charset=UTF-8");
      res.getWriter().write(page.toString());
      return;
    }
    BObject f = null;
    try { if (q.startsWith("module:")) f = BOrd.make(q).get(); }
    catch (RuntimeException e) {}
    if (!(f instanceof BIFile))
    {
      res.sendError(404, "Not found: " + q);
      return;
    }
    byte[] b = ((BIFile)f).read();
    String type = URLConnection.guessContentTypeFromName(q);
    if (type != null) res.setContentType(type);
    res.setContentLength(b.length);
    try (OutputStream out = res.getOutputStream()) { out.write(b); }
  }

  private static final class Dispatcher
    extends HttpServlet
  {
    protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
      BUser user = login(req);
      if (user == null)
      {
        res.setHeader("WWW-Authenticate", "Basic realm=\"station\"");
        res.sendError(401, "Login required");
        return;
      }
      String path = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
      String name = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
      if (name.equals("ord"))
      {
        serveOrd(req, res);
        return;
      }
      BWebServlet servlet = Sys.getStation() == null ? null : find(Sys.getStation(), name);
      if (servlet == null)
      {
        res.sendError(404, "No servlet " + name);
        return;
      }
      try { servlet.service(new WebOp(req, res, user)); }
      catch (Exception e)
      {
        Log.getLog("web").error("Servlet " + name, e);
        if (!res.isCommitted()) res.sendError(500, String.valueOf(e));
      }
    }
  }

  private volatile Server server;
}
