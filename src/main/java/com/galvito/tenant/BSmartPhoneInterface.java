/*
 * Serves a small HTML page that lets a tenant user start a quick override on the scheduled meters
 * of their suite. Both doGet and doPost resolve the user's home page relative to this servlet and
 * answer 403 unless it resolves to a BSuite, so each request works on that one suite. doGet
 * renders a form of meter checkboxes and duration radio buttons that posts back to the same URL.
 * doPost reads those fields, calls doOverrideNow on each chosen meter and renders a confirmation
 * whose Continue button sends a GET that shows the form again. service blocks both while the
 * servlet is disabled.
 */
package com.galvito.tenant;

import com.galvito.tenant.util.BHours;

import java.io.PrintWriter;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.web.BWebServlet;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BSmartPhoneInterface
        extends BWebServlet
{

    public static final Property servletName = newProperty(Flags.READONLY, "tenant", null);

    /**
     * When true, every meter checkbox in doGet is rendered pre-checked, so submitting the form
     * unchanged overrides all of the suite's scheduled meters.
     */
    public static final Property selectAllByDefault = newProperty(0,
            true, null);

    public boolean getSelectAllByDefault() { return getBoolean(selectAllByDefault); }

    public void setSelectAllByDefault(boolean v)
    { setBoolean(selectAllByDefault, v, null); }

    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BSmartPhoneInterface.class);

    public void doGet(WebOp op)
            throws Exception
    {

        HttpServletResponse res = op.getResponse();
        BUser user = op.getUser();
        //try the home page first
        BOrd ord = user.getHomePage();
        OrdTarget targ = ord.resolve(this);
        //must be a suite
        BComponent comp = targ.getComponent();
        // Any other home page target gets 403; nothing has been written to the response yet, so
        // sendError can still set the status.
        if (!(comp instanceof BSuite))
        {
            op.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, "Tenant access only.");
            return;
        }

        BSuite suite = (BSuite) comp;

        res.setContentType("text/html");
        PrintWriter w = res.getWriter();
        w.println("<html><body bgcolor=\"#d3e2e9\"><center>");

        w.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"5\">");

        //title
        w.println("<tr><td bgcolor=\"#8bc588\"><center><b>");
        w.println(suite.getAccount());
        w.println("</center></b></td></tr>");

        // A suite without scheduled meters gets a one-line message and a closed page instead of an
        // empty form.
        if (!suite.getHasScheduledMeters())
        {
            w.print("<tr><td bgcolor=\"#85adc7\">Nothing to override.");
            w.println("</td></tr></table></center></body></html>");
            return;
        }

        w.println("<tr><td bgcolor=\"#85adc7\"><form method=\"post\">");

        //get all the meters
        IScheduledMeter[] meters = suite.getChildren(IScheduledMeter.class);

        //generate a check box for each scheduled meter
        w.println("<i>Select Overrides</i><br>");
        for (int i = 0; i < meters.length; ++i)
        {
            w.print(" <input type=\"checkbox\" name=\"meter\"");
            if (getSelectAllByDefault()) w.print(" checked");
            w.print(" value=\"");
            // The checkbox value is the meter's slot name, which doPost looks up again with
            // suite.get; the title is only the visible label.
            w.print(meters[i].asMeter().getName());
            w.print("\"/> ");
            w.print(meters[i].asMeter().getTitle());
            w.println("<br>");
        }

        //space
        w.println("<p><i>Duration In Hours</i><br>");

        //hours radio boxes
        w.println(" <input type=\"radio\" name=\"duration\" value=\"1\"/> 1");
        // Two hours is preselected, so a form submitted without touching the radios still carries
        // a duration.
        w.println(" <input type=\"radio\" name=\"duration\" checked value=\"2\"/> 2");
        w.println(" <input type=\"radio\" name=\"duration\" value=\"4\"/> 4");
        w.println(" <input type=\"radio\" name=\"duration\" value=\"6\"/> 6");

        //pad the width so the table isn't squeezed to just the
        //text + padding in some browsers
        w.print("<br>");
        // Counts i from 54 down to 0, writing 55 non-breaking spaces.
        for (int i = 55; --i >= 0; ) w.print("&nbsp;");
        w.println("<br><center>");

        //submit
        w.println("<input type=\"submit\" style=\"background: #e7ebf6; color: #212926; border: 0; padding: .2em;\" tabindex=1 value=\"Submit\"/>");
        w.println("</center></form></td></tr></table></center></body></html>");
    } // doGet

    public void doPost(WebOp op)
            throws Exception
    {

        HttpServletRequest req = op.getRequest();
        HttpServletResponse res = op.getResponse();
        BUser user = op.getUser();
        //try the home page first
        BOrd ord = user.getHomePage();
        OrdTarget targ = ord.resolve(this);
        //must be a suite
        BComponent comp = targ.getComponent();
        if (!(comp instanceof BSuite))
        {
            op.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, "Tenant access only.");
            return;
        }

        BSuite suite = (BSuite) comp;

        //setup page
        res.setContentType("text/html");
        PrintWriter w = res.getWriter();
        w.println("<html><body bgcolor=\"#d3e2e9\"><center>");
        w.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"5\">");

        //title
        w.print("<tr><td bgcolor=\"#8bc588\"><center><b>");
        w.print(suite.getAccount());
        w.println("</center></b></td></tr>");


        //make sure duration got chosen
        String dur = req.getParameter("duration");
        // A missing or empty duration stops here, before any meter is touched.
        if (dur == null || dur.equals(""))
        {
            w.print("<tr><td bgcolor=\"#85adc7\">No duration was choosen.");
            w.println("</td></tr></table></center></body></html>");
            return;
        }

        //make sure at least one meter got chosen
        String[] names = req.getParameterValues("meter");
        // With no checkbox ticked the browser sends no meter field at all, so null is the usual
        // empty case.
        if (names == null || names.length == 0)
        {
            w.print("<tr><td bgcolor=\"#85adc7\">No overrides were selected.");
            w.println("</td></tr></table></center></body></html>");
            return;
        }

        w.println("<tr><td bgcolor=\"#85adc7\"><form method=\"get\">");

        w.println("<i>Successfully Overrode</i><br>");
        // Parsed once and shared by every meter overridden below.
        BHours hours = BHours.make(dur);
        // Walks the names from last to first, so the success list appears in reverse of the
        // submitted order.
        for (int i = names.length; --i >= 0; )
        {
            Object o = suite.get(names[i]);
            // Names that are not slots of this suite holding an IScheduledMeter are skipped
            // without a message, so only meters that were actually overridden get listed.
            if (!(o instanceof IScheduledMeter))
                continue;
            IScheduledMeter m = (IScheduledMeter) o;
            // The web op is passed as the context; BScheduledNumericMeter.doOverrideNow takes the
            // user from it to name and tag the override.
            m.doOverrideNow(hours, op);
            w.print(" &#149; ");
            w.print(m.asMeter().getTitle());
            w.println("<br>");
        }

        w.println("<br><i>Override Duration</i><br>");
        w.print(" &#149; ");
        // One hour prints the singular; any other value echoes the submitted text with &, < and >
        // escaped, so "4" prints "4 Hours".
        if (hours.getHours() == 1)
            w.println("1 Hour");
        else
            w.println(replace(replace(replace(dur, "&", "&amp;"), "<", "&lt;"), ">", "&gt;") + " Hours");

        //pad the width
        w.print("<br>");
        for (int i = 55; --i >= 0; ) w.print("&nbsp;");
        w.println("<br><center>");

        //submit
        w.print("<input type=\"submit\" style=\"background: #e7ebf6; color: #212926; border: 0; padding: .2em;\" value=\"Continue\"/>");
        w.println("</center>");
        w.println("</form></td></tr></table></center></body></html>");
    } // doPost

    public BIcon getIcon() { return icon; }

    /**
     * Reject requests while the servlet is disabled, otherwise
     * dispatch to the default implementation.
     */
    public void service(WebOp op)
            throws Exception
    {
        // A disabled servlet answers 410 Gone, and only an enabled one reaches super.service and
        // so doGet or doPost.
        if (!getEnabled())
        {
            op.getResponse().sendError(HttpServletResponse.SC_GONE, "Disabled");
            return;
        }
        super.service(op);
    }

    /**
     * Replaces every occurrence of tok, scanning on from the end of each match. For example,
     * "a<b<c" with "<" and "&lt;" gives "a&lt;b&lt;c". An empty tok would never stop matching.
     */
    private String replace(String src, String tok, String neu)
    {
        if (src == null) return null;
        int to = src.indexOf(tok);
        if (to < 0) return src;
        StringBuffer buf = new StringBuffer();
        int from = 0;
        int toklen = tok.length();
        // indexOf restarts at from, just past the previous match, so inserted text is never
        // scanned again.
        for (; to >= 0; to = src.indexOf(tok, from))
        {
            buf.append(src.substring(from, to));
            buf.append(neu);
            from = to + toklen;
        }
        // Text after the last match is appended here, so "a<b" ends as "a&lt;" plus "b"; a src
        // ending in tok adds nothing more.
        if (from < src.length())
            buf.append(src.substring(from));
        return buf.toString();
    }

    ////////////////////////////////////////////
    // Attributes
    ////////////////////////////////////////////

    private static BIcon icon =
                    BIcon.std("web.png");
}
