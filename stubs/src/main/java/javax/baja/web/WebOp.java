// Stand-in for the host framework: one web request to a servlet: request, response and the logged-in user; it is the call's Context.
package javax.baja.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.user.BUser;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebOp
  implements Context
{
  public WebOp(HttpServletRequest req, HttpServletResponse res, BUser user)
  {
    this.req = req;
    this.res = res;
    this.user = user;
  }

  public HttpServletRequest getRequest() { return req; }

  public HttpServletResponse getResponse() { return res; }

  public BUser getUser() { return user; }

  public PrintWriter getWriter() throws IOException { return res.getWriter(); }

  /** The user's facets, or BFacets.NULL without a user. */
  public BFacets getFacets() { return user == null ? BFacets.NULL : user.getFacets(); }

  private final HttpServletRequest req;
  private final HttpServletResponse res;
  private final BUser user;
}
