/*
 * Serves a tenant web portal. Each request resolves the user's home-page component to a suite,
 * applies any posted action, then renders one of three HTML pages: the override form, the list of
 * scheduled events, or the profile editor. processActions always runs before rendering; when it
 * has already sent a redirect or an error, no page is written. Per-request state (suite, page
 * code, user, banner messages) lives in a TenantContext that is passed through every method. Each
 * page is wrapped by printBegin and printEnd, and messages queued by an action appear in the
 * banner that printBegin draws.
 */
package com.galvito.tenant;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.security.BPasswordCache;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.timezone.TimeZoneDatabase;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.BWebServlet;
import javax.baja.web.WebOp;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BTenantServlet extends BWebServlet{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//-------------------------------------------------------------------------
// Property "servletName"
//-------------------------------------------------------------------------

  /**
   * Slot for the <code>servletName</code> property.
   * @see com.galvito.tenant.BTenantServlet#getServletName
   * @see com.galvito.tenant.BTenantServlet#setServletName
   */
  public static final Property servletName = newProperty(0, "tenant", null);  

/**
   * Slot for the <code>SelectAllByDefault</code> property.
   * @see com.galvito.tenant.BTenantServlet#getSelectAllByDefault
   * @see com.galvito.tenant.BTenantServlet#setSelectAllByDefault
   */
  public static final Property selectAllByDefault = newProperty(0, true,null);

/**
 * Get the <code>SelectAllByDefault</code> property.
 * @see com.galvito.tenant.BTenantServlet#selectAllByDefault
 */
public boolean getSelectAllByDefault() { return getBoolean(selectAllByDefault); }

/**
 * Set the <code>SelectAllByDefault</code> property.
 * @see com.galvito.tenant.BTenantServlet#selectAllByDefault
 */
public void setSelectAllByDefault(boolean v) { setBoolean(selectAllByDefault, v, null); }

/**
   * Slot for the <code>autoLogout</code> property.
   * @see com.galvito.tenant.BTenantServlet#getAutoLogout
   * @see com.galvito.tenant.BTenantServlet#setAutoLogout
   */
  public static final Property autoLogout = newProperty(0, BRelTime.makeMinutes(15),null);

/**
 * Get the <code>autoLogout</code> property.
 * @see com.galvito.tenant.BTenantServlet#autoLogout
 */
public BRelTime getAutoLogout() { return (BRelTime)get(autoLogout); }

/**
 * Set the <code>autoLogout</code> property.
 * @see com.galvito.tenant.BTenantServlet#autoLogout
 */
public void setAutoLogout(BRelTime v) { set(autoLogout, v, null); }

/**
   * Slot for the <code>showTimezone</code> property.
   * @see com.galvito.tenant.BTenantServlet#getShowTimezone
   * @see com.galvito.tenant.BTenantServlet#setShowTimezone
   */
  public static final Property showTimezone = newProperty(0, true,null);

/**
 * Get the <code>showTimezone</code> property.
 * @see com.galvito.tenant.BTenantServlet#showTimezone
 */
public boolean getShowTimezone() { return getBoolean(showTimezone); }

/**
 * Set the <code>showTimezone</code> property.
 * @see com.galvito.tenant.BTenantServlet#showTimezone
 */
public void setShowTimezone(boolean v) { setBoolean(showTimezone, v, null); }

//-------------------------------------------------------------------------
// Type
//-------------------------------------------------------------------------
  
  @Override
public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTenantServlet.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	public BIcon getIcon()
	{
		// The icon is a static value loaded once and shared by every instance.
		return icon;
	}
	
	/**
	 * Steps run in a fixed order: disabled check, suite lookup, posted action, then page render. A
	 * missing or unrecognised pg value renders the override form.
	 */
	@Override
	public void service(WebOp op) throws Exception
	{
// Any exception is printed and then rethrown, so the web container still sees the request fail.
try {
		if (!getEnabled())
		{
			// A disabled servlet answers 410 and writes no page.
			op.getResponse().sendError(HttpServletResponse.SC_GONE, "Disabled");
			return;
		}
		TenantContext cx = new TenantContext(op);
		// The home-page ord is resolved relative to this servlet; only users whose home page is a
		// BSuite get past the next check, and all others receive 403.
		BComponent comp = (BComponent)op.getUser().getHomePage().get(this);
		if (!(comp instanceof BSuite)) { op.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, "Tenant access only."); return;}
		// owns() compares against this field, so it must be set before processActions; left null,
		// every ownership walk would reach the root and be refused.
		cx.suite = (BSuite)comp;
		
		cx.page = cx.param("pg", PAGE_SYSTEM_OVERRIDE);
		// A false result means a redirect or error response has already been sent, so nothing more
		// may be written.
		if (!processActions(cx)) return; // redirected...
		// The content type is set only after actions, so the redirect and error paths never get
		// it.
		op.getResponse().setContentType("text/html");
		if (cx.page.equals(PAGE_EVENT_SCHEDULE))
		{
			printEventsPage(cx);			
		}
		else if (cx.page.equals(PAGE_MY_PROFILE))
		{
			printProfilePage(cx);
		}
		else
		{
			printOverridePage(cx);
		}
}
catch (Exception e)
{
	e.printStackTrace();
	throw e;
}
	}
	
	/**
	 * Applies the action named by the op parameter. It returns true when a page should still be
	 * rendered and false when a redirect or error has been sent. A missing or unknown op changes
	 * nothing.
	 */
	protected boolean processActions(TenantContext cx) throws Exception
	{
		HttpServletRequest req = cx.getRequest();
		String action = req.getParameter("op");
		if (action == null) return true;
		if (action.equals(ACTION_LOGOUT))
		{
			HttpServletResponse res = cx.op.getResponse();
			Cookie[] cookies = req.getCookies();
			if (cookies != null)
			{
				// Each cookie is given max-age 0 and sent back, which tells the browser to discard
				// it; the user is then redirected to the servlet root, e.g. "/tenant" with the
				// default name.
				for (int i=cookies.length; --i>=0; )
				{
					cookies[i].setMaxAge(0);
					res.addCookie(cookies[i]);
				}
			}
			res.sendRedirect("/" + getServletName());
			return false;
		}
		else if (action.equals(ACTION_SYSTEM_OVERRIDE))
		{
			// The literal "Today" keeps the current date; any other value is parsed with the
			// MMM-dd-yyyy pattern.
			String dateText = req.getParameter("date");
			Date date = new Date();
			// SimpleDateFormat is not thread-safe and this instance is static and shared across
			// requests, so parsing locks it.
			if (!dateText.equalsIgnoreCase("Today")) synchronized (dateFormat) { date = dateFormat.parse(dateText); }
			
			String tz = req.getParameter("tz");
			String hour = req.getParameter("start_hour");
			String min = req.getParameter("start_minute");
			String ampm = req.getParameter("start_ampm");
			// Only the year, month and day of this value are used; the time of day is rebuilt
			// below from the form fields.
			BAbsTime begin = BAbsTime.make(date.getTime());
			// This converts the 12-hour form value to 24 hours: 3 PM becomes 15, 12 PM stays 12,
			// and 12 AM becomes 0.
			int hourInt = Integer.parseInt(hour);
			if (ampm.equalsIgnoreCase("PM"))
			{
				if (hourInt < 12) hourInt += 12;
			}
			else if (hourInt == 12) hourInt = 0;
			// A posted tz overrides the user's preferred zone; the form leaves it out when
			// showTimezone is off.
			BTimeZone tzObj = cx.getTimeZone();
			if (tz != null) tzObj = BTimeZone.getTimeZone(tz);
			begin = BAbsTime.make
				(begin.getYear(), begin.getMonth(), begin.getDay(), hourInt, Integer.parseInt(min), 0, 0, tzObj);
			hour = req.getParameter("end_hour");
			min = req.getParameter("end_minute");
			ampm = req.getParameter("end_ampm");
			BAbsTime end = BAbsTime.make(date.getTime());
			hourInt = Integer.parseInt(hour);
			if (ampm.equalsIgnoreCase("PM"))
			{
				if (hourInt < 12) hourInt += 12;
			}
			else if (hourInt == 12) hourInt = 0;
			end = BAbsTime.make
				(end.getYear(), end.getMonth(), end.getDay(), hourInt, Integer.parseInt(min), 0, 0, tzObj);
			// An end earlier than the start is read as crossing midnight; for example, 10 PM to 2
			// AM moves the end onto the next day.
			if (end.isBefore(begin)) end = end.nextDay();
			// Each checked meter gets its own event with the same start, end and requesting
			// username. Ownership is checked per meter, and overrides already placed earlier in
			// the loop stay in place if a later check fails.
			String[] handles = req.getParameterValues("meter");
			for (int i=handles.length; --i>=0; )
			{
				IScheduledMeter m = (IScheduledMeter)BOrd.make(handles[i]).get(this);
				if (!cx.owns(m.asComponent())) { cx.op.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, "Tenant access only."); return false; }
				BOverrideEvent event = new BOverrideEvent();
				event.setStart(begin);
				event.setEnd(end);
				event.setUser(cx.op.getUser().getUsername());
				m.doOverride(event, cx.op);
			}
			// One message is queued however many meters were overridden.
			cx.addMessage("Override scheduled");
		}
		else if (action.equals(ACTION_DELETE_EVENT))
		{
			// Each posted event handle is resolved, checked against the suite and removed from its
			// parent. A message is queued per event, so deleting three events shows three lines.
			String[] handles = req.getParameterValues("evt");
			for (int i=0; i<handles.length; i++)
			{
				BOverrideEvent evt = (BOverrideEvent)BOrd.make(handles[i]).get(this);
				if (!cx.owns(evt)) { cx.op.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN, "Tenant access only."); return false; }
				evt.getParent().asComponent().remove(evt);
				cx.addMessage("Event successfully deleted");
			}
		}
		else if (action.equals(ACTION_UPDATE_USER))
		{
			// Absent fields default to empty strings. A mismatch queues a message and returns
			// before any user field is touched, so the page re-renders with the old values.
			String pass = cx.param("pass", "");
			String confirm = cx.param("confirm", "");
			if (!pass.equals(confirm))
			{
				cx.addMessage("Passwords do not match");
				return true;
			}
			BUser user = cx.op.getUser();
			String value;
			// "placeholder" is the literal the profile form pre-fills into both password boxes, so
			// an untouched form reaches here unchanged; the cast requires a password-cache
			// authenticator.
			if (!pass.equals("placeholder"))
			{
				// don't set password if its the same placeholder
				BPasswordCache userPw = (BPasswordCache)user.getAuthenticator();
				userPw.setPassword(BPassword.make(pass));
			}
			
			// Full name and email fall back to the current values when the field is missing. The
			// cell field defaults to empty and is written only if the user already has a
			// cellPhoneNumber slot.
			value = cx.param("full", user.getFullName());
			user.setFullName(value);
			value = cx.param("email", user.getEmail());
			user.setEmail(value);
			value = cx.param("cell", "");
			if (user.get("cellPhoneNumber") != null) user.set("cellPhoneNumber", BString.make(value));
			cx.addMessage(user.getUsername() + " successfully updated");
			
			// The preferred zone is stored in the user's facets via setTimeZone; nothing changes
			// when the select was not shown.
			String tz = req.getParameter("tz");
			if (tz != null)
			{
				BTimeZone tzObj = BTimeZone.getTimeZone(tz);
				cx.setTimeZone(tzObj);
			}		
		}
		
		// Both the no-op case and completed actions return true so the requested page is drawn.
		return true;
	}
	
	/**
	 * The three overloads produce the same instant expressed in the given zone: the current time,
	 * raw millis, or an existing time. Callers use the result only for display or for field
	 * extraction.
	 */
	static BAbsTime getTime(BTimeZone tz)
	{
		return BAbsTime.make(System.currentTimeMillis(), tz);
	}

	static BAbsTime getTime(long millis, BTimeZone tz)
	{
		return BAbsTime.make(millis, tz);
	}
	
	static BAbsTime getTime(BAbsTime time, BTimeZone tz)
	{
		return getTime(time.getMillis(), tz);
	}
	
	/**
	 * The zone list is built and sorted on first call, then reused from the static cache.
	 */
	static BTimeZone[] getTimeZones()
	{
		if (timezones == null)
		{
			BTimeZone[] tzs = TimeZoneDatabase.get().getTimeZones();
			Comparator comp = new Comparator(){
				public int compare(Object o1, Object o2)
				{
					BTimeZone tz1 = (BTimeZone)o1;
					BTimeZone tz2 = (BTimeZone)o2;
					return tz1.getId().compareTo(tz2.getId());
				}
			};
			
			// Sorting by id with String.compareTo orders the dropdowns case-sensitively and
			// alphabetically.
			Arrays.sort(tzs, comp);
			
			timezones = tzs;
		}
		return timezones;
	}
	
	/**
	 * Reads the module file through its ord and writes its bytes inline inside a script element,
	 * decoded with the platform default charset.
	 */
	private void printJsResource(String resourcePath, PrintWriter w) throws Exception
	{
		BOrd ord = BOrd.make(resourcePath);
		BIFile file = (BIFile)ord.get(this);
		w.println("<script>");
		w.write(new String(file.read()));
		w.println("</script>");	
	}

	/**
	 * Writes the head, the optional auto-logout timer, the logo and name header, the navigation
	 * tabs with the current one in bold, and the message list. The content cell is left open for
	 * the page body, and printEnd closes it.
	 */
	private void printBegin(TenantContext cx) throws Exception
	{
		BSuite suite = cx.suite;
		BTenantBilling owner = suite.getOwner();
		
		PrintWriter w = cx.getWriter();
		w.println("<html><head>");
		w.println("<link rel='stylesheet' type='text/css' href='/ord?module://kodarotenant/dtpicker/rfnet.css'/>");
		printJsResource("module://kodarotenant/dtpicker/datetimepicker_css.js", w);
		w.print("<script type='text/javascript'>");		
		w.println("function autoLogout() {window.location='?op=lo'}</script>");
		w.println("</head>");
		w.print("<body bgcolor='#ffffff' style='font-family: Verdana, Arial, Helvetica, sans-serif;font-style: normal;' ");
		// The default of 15 minutes becomes 900000 ms for setTimeout; zero or a negative value
		// disables the timer. When it fires, the browser loads ?op=lo, which runs the logout
		// action.
		long millis = getAutoLogout().getMillis();
		if (millis > 0) w.print("onLoad=\"setTimeout('autoLogout()'," + millis + ")\"");
		w.println("><center>");
		w.println("<table border='0' cellspacing='2' cellpadding='5' width='800'>");
		w.println("<tr><td><table border='0' width='100%'>");
		w.println("<tr valign='center'><td align='left'>");
		w.println("<img src='" + "/ord?" + owner.getOwnerLogo().toString(null));
		w.println("'/>");
		w.println("</td><td align='right' style='font-size: x-large'>");
		// The display name falls back in turn to the tenant name, the account, the owner name and
		// then a fixed string, each step taken only when the previous one is empty.
		String name = suite.getTenantName();
		if (name.length() == 0) name = suite.getAccount();
		if (name.length() == 0) name = owner.getOwnerName();
		if (name.length() == 0) name = "TenantEye";
		w.println(name);
		w.println("</td></tr></table></td></tr>");
		w.println("<tr><td bgcolor='#AFD775'>");
		w.println("<b><table border='0'> <tr><td>");
		// A tab is bold only when cx.page equals its code, so an unknown pg renders the override
		// form with no tab in bold.
		if (cx.page.equals(PAGE_SYSTEM_OVERRIDE)) w.println("<a href='?pg=" + PAGE_SYSTEM_OVERRIDE + "'><b>System Override</b></a>");
		else                                            w.println("<a href='?pg=" + PAGE_SYSTEM_OVERRIDE + "'>System Override</a>");
        w.println("|");
		if (cx.page.equals(PAGE_EVENT_SCHEDULE)) w.println("<a href='?pg=" + PAGE_EVENT_SCHEDULE + "'><b>Event Schedule</b></a>");
		else                                            w.println("<a href='?pg=" + PAGE_EVENT_SCHEDULE + "'>Event Schedule</a>");
		w.println("|");
		if (cx.page.equals(PAGE_MY_PROFILE)) w.println("<a href='?pg=" + PAGE_MY_PROFILE + "'><b>My Profile</b></a>");
		else                                            w.println("<a href='?pg=" + PAGE_MY_PROFILE + "'>My Profile</a>");
		w.println("</tr></table></b></td></tr>");
		w.println("<tr><td bgcolor='#95CBE9'>");
		// getMessages returns null when nothing was queued, which omits the whole red message box.
		Iterator it = cx.getMessages();
		if (it != null)
		{
			w.println("<center><table border='0' cellpadding='10'>");
			w.println("<tr style='color: #B80028'><td><ul>");
			while (it.hasNext())
			{
				w.print("<li>");
				w.println(it.next().toString());
			}
			w.println("</ul></td></tr></table></center>");
		}
	}
	
	/**
	 * Closes the content cell opened by printBegin and adds the logout link and the closing tags.
	 */
	private void printEnd(TenantContext cx) throws Exception
	{
		PrintWriter w = cx.getWriter();
		w.println("</td></tr><tr><td bgcolor='#ffffff'>");
		w.println("<center>");
		w.println("<a href='?op=lo'>Logout</a>");
		w.println("</center>");
		w.println("</td></tr>");
		w.println("</table></center></body></html>");
	}
	
	/**
	 * The form posts op=so together with pg=es, so after an override is scheduled the response
	 * shows the event schedule.
	 */
	private void printOverridePage(TenantContext cx) throws Exception
	{
		printBegin(cx);
		PrintWriter w = cx.getWriter();
		w.println("<form action='' method='post'>");
		w.println("<input type='hidden' name='pg' value='" + PAGE_EVENT_SCHEDULE + "'/>");
		w.println("<input type='hidden' name='op' value='" + ACTION_SYSTEM_OVERRIDE + "'/>");
		w.println("<table border='0' cellpadding='10' width='100%'>");		
		IScheduledMeter[] meters = cx.suite.getChildren(IScheduledMeter.class);
		int len = meters.length;
		w.println("<tr><td><b>Systems</b></td><td>");
		for (int i=0; i<meters.length; i++)
		{
			w.print(" <input type='checkbox' name='meter'");
			// Boxes start checked when selectAllByDefault is set or when the suite has exactly one
			// meter.
			if (getSelectAllByDefault() || len == 1) w.print(" checked");
			w.print(" value='");
			// The value is the meter's handle ord, which processActions resolves back to the
			// component.
			w.print(meters[i].asMeter().getHandleOrd().toString(null));
			w.print("'/> ");
			w.print(meters[i].asMeter().getTitle());
			w.println("<br>");
		}
		w.println("</td></tr><tr><td><b>Date</b></td><td>");
		w.println("<input type='Text' readonly id='date' maxlength='25' size='25' name='date' value='Today' style='background: #fefefe;color: #000000;border: 2;padding: 2'/>");
		w.println("<a href=\"javascript:NewCssCal('date','mmmddyyyy','dropdown')\"><img src='/ord?module://kodarotenant/dtpicker/images/cal.gif' border='0'></a>");
		
		w.println("</td></tr>");
		w.println("<tr><td><b>Start</b></td><td><select name='start_hour' style='border: 1;padding: 2'>");
		// The default start is now plus one hour, cut to the hour; for example, 2:40 PM gives a
		// 3:00 PM start and a 4:00 PM end.
		BTimeZone tz = cx.getTimeZone();
		BAbsTime time = getTime(tz);
		time = time.add(BRelTime.HOUR);
		time = BAbsTime.make
			(time.getYear(), time.getMonth(), time.getDay(), time.getHour(), 0, 0, 0, time.getTimeZone());
		// Converts the 24-hour hour to the 12-hour select value: 0 becomes 12 and 15 becomes 3.
		int cur = time.getHour() % 12;
		if (cur == 0) cur = 12;
		for (int i=1; i<=12; i++)
		{
			w.print("<option value='");
			w.print(i);
			w.print("' ");
			if (i == cur) w.print("selected");
			w.print(">");
			w.print(i);
			w.println("</option>");			
		}
		w.println("</select><select name='start_minute' style='border: 1;padding: 2'>");
		cur = time.getMinute();
		// Minute options run from 0 to 55 in steps of 5, zero-padded so 5 shows as "05".
		for (int i=0; i<60; i+=5)
		{
			w.print("<option value='");
			w.print(i);
			w.print("' ");
			if (i == 0) w.print("selected");
			w.print(">");
			if (i < 10) w.print("0");
			w.print(i);
			w.println("</option>");			
		}
		w.println("</select><select name='start_ampm' style='border: 1;padding: 2'>");
		// AM or PM is preselected from the 24-hour hour, with 12 and later counting as PM.
		if (time.getHour() >= 12)
		{
			w.println("<option value='AM'>AM</option>");
			w.println("<option value='PM' selected>PM</option>");			
		}
		else
		{
			w.println("<option value='AM' selected>AM</option>");
			w.println("<option value='PM'>PM</option>");			
		}
		w.println("</select></td></tr>");
		
		w.println("<tr><td><b>End</b></td><td><select name='end_hour' style='border: 1;padding: 2'>");
		// The default end is one hour after the default start.
		time = time.add(BRelTime.HOUR);
		cur = time.getHour() % 12;
		if (cur == 0) cur = 12;
		for (int i=1; i<=12; i++)
		{
			w.print("<option value='");
			w.print(i);
			w.print("' ");
			if (i == cur) w.print("selected");
			w.print(">");
			w.print(i);
			w.println("</option>");			
		}
		w.println("</select><select name='end_minute' style='border: 1;padding: 2'>");
		cur = time.getMinute();
		for (int i=0; i<60; i+=5)
		{
			w.print("<option value='");
			w.print(i);
			w.print("' ");
			if (i == 0) w.print("selected");
			w.print(">");
			if (i < 10) w.print("0");
			w.print(i);
			w.println("</option>");			
		}
		w.println("</select><select name='end_ampm' style='border: 1;padding: 2'>");
		if (time.getHour() >= 12)
		{
			w.println("<option value='AM'>AM</option>");
			w.println("<option value='PM' selected>PM</option>");			
		}
		else
		{
			w.println("<option value='AM' selected>AM</option>");
			w.println("<option value='PM'>PM</option>");			
		}
		w.println("</select></td></tr>");
		// With the row hidden, no tz is posted and processActions uses the user's stored zone.
		if (getShowTimezone())
		{
			w.println("<tr><td><b>Timezone</b></td><td><select name='tz' style='border: 1;padding: 2'>");
			BTimeZone[] tzs = getTimeZones();
			len = tzs.length;
			for (int i=0; i<len; i++)
			{
				w.print("<option value='");
				w.print(tzs[i].getId());
				w.print("' ");
				// Preselects the zone equivalent to the user's current zone.
				if (tzs[i].equivalent(tz)) w.print("selected");
				w.print(">");
				w.print(tzs[i].getId());
				w.println("</option>");			
			}
			w.println("</select></td></tr>");
		}
		w.println("<tr><td colspan='2'><center>");
		w.println("<input type='submit' style='background: #fefefe; color: #000000; border: 1; padding: 4;' tabindex=1 value='&nbsp;&nbsp;Submit Override&nbsp;&nbsp;'/>");
		w.println("</center>");
		w.println("</td></tr></table>");
		w.println("</form>");
		printEnd(cx);
	}
	
	/**
	 * Renders one table per meter listing its future override events, times shown in the user's
	 * zone. Each trash link sends op=de with the event handle and returns to this page.
	 */
	private void printEventsPage(TenantContext cx) throws Exception
	{
		printBegin(cx);
		PrintWriter w = cx.getWriter();
		w.println("<table border='0' cellpadding='10' width='100%'>");
 		IScheduledMeter[] meters = cx.suite.getChildren(IScheduledMeter.class);
		int len = meters.length;
		for (int i=0; i<len; i++)
		{
			w.print("<tr><td><b><i>");
			w.print(meters[i].asMeter().getTitle());
			w.println("</i></b><p>");
			w.println("<table width='100%' bgcolor='#ffffff' border='1' cellpadding='5' cellspacing='0'>");
			w.println("<tr><th width='40%'>Start</th><th width='40%'>End</th><th width='20%'>Scheduler</th><th>&nbsp;</th></tr>");
			BOverrideEvent[] evts = meters[i].getFutureEvents();
			BTimeZone tz = cx.getTimeZone();
			for (int j=0; j<evts.length; j++)
			{
				w.print("<tr><td>");
				// Start and end are re-expressed in the user's zone before formatting with
				// bajaFormat.
				w.print(getTime(evts[j].getStart(), tz).toString(bajaFormat));
				w.print("</td><td>");
				w.print(getTime(evts[j].getEnd(), tz).toString(bajaFormat));
				w.print("</td><td>");
				w.print(evts[j].getUser());
				w.print("</td><td><a href='?op=de&pg=" + PAGE_EVENT_SCHEDULE + "&evt=");
				w.print(evts[j].getHandleOrd().toString(null));
				w.println("'><img border='0' src='ord?module://icons/x16/trashCan.png'/></a></td></tr>");
				
			}
			w.println("</table>");
		}
		w.println("</td></tr></table>");
		printEnd(cx);	
	}
	
	/**
	 * cx.user must be set before printUserPage, which reads it.
	 */
	private void printProfilePage(TenantContext cx) throws Exception
	{
		cx.user = cx.op.getUser();
		printBegin(cx);
		printUserPage(cx);
		printEnd(cx);
	}

	/**
	 * Renders the profile form that posts op=uu. Text values go through escapeAttr, and both
	 * password boxes carry the placeholder literal that processActions treats as "unchanged".
	 */
	private void printUserPage(TenantContext cx) throws Exception
	{
		BUser user = cx.user;
		PrintWriter w = cx.getWriter();
		w.println("<table border='0' cellpadding='10' width='100%'>");
		w.println("<form action='' method='post'>");
		w.print("<input type='hidden' name='user' value='");
		w.print(user.getName());
		w.println("'/>");
		w.println("<input type='hidden' name='op' value='" + ACTION_UPDATE_USER + "'/>");
		w.println("<input type='hidden' name='pg' value='" + PAGE_MY_PROFILE + "'/>");
		w.print("<tr><td><b>User</b></td><td>");
		w.println(user.getUsername());
		w.print("</td></tr><tr><td><b>Full Name</b></td><td>");
		w.print("<input type='Text' size='40' name='full' value='");
		w.print(escapeAttr(user.getFullName()));
		w.println("' style='background: #fefefe;color: #000000;border: 1;padding: 2'/>");
		w.print("</td></tr><tr><td><b>Email Address</b></td><td>");
		w.print("<input type='Text' size='40' name='email' value='");
		w.print(escapeAttr(user.getEmail()));
		w.println("' style='background: #fefefe;color: #000000;border: 1;padding: 2'/>");
		// The phone row appears only for users with a cellPhoneNumber slot, matching the condition
		// processActions uses when saving it.
		BObject cellPhone = user.get("cellPhoneNumber");
		if (cellPhone != null)
		{
			w.print("</td></tr><tr><td><b>Mobile Phone Number</b></td><td>");
			w.print("<input type='Text' size='40' name='cell' value='");
			w.print(escapeAttr(cellPhone.toString(null)));
			w.println("' style='background: #fefefe;color: #000000;border: 1;padding: 2'/>");			
		}
		w.print("</td></tr>");
		if (getShowTimezone())
		{
			w.print("<tr><td><b>Preferred Time Zone</b></td><td>");
			w.println("<select name='tz' style='border: 1;padding: 2'>");
			BTimeZone[] tzs = getTimeZones();
			BTimeZone curTz = cx.getTimeZone();
			int len = tzs.length;
			for (int i=0; i<len; i++)
			{
				w.print("<option value='");
				w.print(tzs[i].getId());
				w.print("' ");
				if (tzs[i].equivalent(curTz)) w.print("selected");
				w.print(">");
				w.print(tzs[i].getId());
				w.println("</option>");			
			}
			w.println("</select>");
			w.print("</td></tr>");
		}
		w.print("<tr><td><b>Password</b></td><td>");
		w.print("<input type='Password' size='40' name='pass' value='");
		w.print("placeholder");
		w.println("' style='background: #fefefe;color: #000000;border: 1;padding: 2'/>");
		w.print("</td></tr><tr><td><b>Confirm Password</b></td><td>");
		w.print("<input type='Password' size='40' name='confirm' value='");
		w.print("placeholder");
		w.println("' style='background: #fefefe;color: #000000;border: 1;padding: 2'/>");
		w.println("</td><tr><td colspan='2'><center><input type='submit' style='background: #fefefe; color: #000000; border: 1; padding: 4;' tabindex=1 value='&nbsp;&nbsp;Submit&nbsp;&nbsp;'/></center></td></td>");
		w.println("</table>");
	}
	
	// escapes a value for use inside a single-quoted HTML attribute
	private String escapeAttr(String src)
	{
		// The ampersand is replaced first so the entities added by later steps are not escaped
		// again; for example, O'Neil & Co becomes O&#39;Neil &amp; Co. A null input is returned as
		// null.
		src = replace(src, "&", "&amp;");
		src = replace(src, "<", "&lt;");
		src = replace(src, "'", "&#39;");
		return src;
	}
	
	/**
	 * Returns src itself when it is null or has no match. Otherwise it copies the text between
	 * matches and the replacement; for example, "a&b&" with "&" to "&amp;" gives "a&amp;b&amp;",
	 * where the final check appends nothing because from equals the length.
	 */
	private String replace(String src, String tok, String neu)
	{
		if (src == null) return null;
		int to = src.indexOf(tok);
		if (to < 0) return src;
		StringBuffer buf = new StringBuffer();
		int from = 0;
		int toklen = tok.length();
		while (to >= 0)
		{
			buf.append(src.substring(from, to));
			buf.append(neu);
			from = to + toklen;
			to = src.indexOf(tok, from);
		}
		if (from < src.length()) buf.append(src.substring(from));
		
		return buf.toString();
	}
	/**
	 * Holds the state for one request; service creates a new one per call, so messages and the
	 * page code never carry over between requests.
	 */
	private class TenantContext
	{
		public WebOp op;
		public BSuite suite;
		public ArrayList messages;
		public String page;
		public BUser user;
		
		TenantContext(WebOp op)
		{
			this.op = op;
		}
		
		public void addMessage(String message)
		{
			if (messages == null) messages = new ArrayList();
			messages.add(message);
		}
		
		public Iterator getMessages()
		{
			if (messages == null) return null;
			return messages.iterator();
		}
		
		public HttpServletRequest getRequest() { return op.getRequest(); }
		
		// true when the component lies under this tenant's suite
		public boolean owns(BComplex c)
		{
			while (c != null && c != suite) c = c.getParent();
			// c ends as null only when the walk passed the root without meeting the suite; the
			// comparison is by identity.
			return c != null;
		}
		
		/**
		 * The zone comes from the user's "TimeZone" facet and falls back to the station's local
		 * zone when it is unset.
		 */
		public BTimeZone getTimeZone()
		{
			BUser u = op.getUser();
			BTimeZone ret = (BTimeZone)u.getFacets().get("TimeZone");
			if (ret != null) return ret;
			return BTimeZone.getLocal(); // default to local TZ
		}
		
		public PrintWriter getWriter() throws Exception { return op.getWriter(); }
		
		/**
		 * The default is used only when the parameter is absent; a submitted empty value returns
		 * "".
		 */
		public String param(String key, String def)
		{
			String ret = op.getRequest().getParameter(key);
			if (ret == null) return def;
			return ret;
		}
		
		public void setTimeZone(BTimeZone tz)
		{
			// Skipping equivalent zones avoids rewriting the user's facets; BFacets.make returns a
			// new set with the key added or replaced.
			if (tz.equivalent(getTimeZone())) return;
			BUser u = op.getUser();
			BFacets f = u.getFacets();
			f = BFacets.make(f, "TimeZone", tz);	
			u.setFacets(f);
		}
	}
	
	
	/**
	 * Page codes travel in pg and action codes in op, so codes that share a value, such as "lo"
	 * and "so", do not clash.
	 */
	public static final String PAGE_EVENT_SCHEDULE = "es";
	public static final String PAGE_LOGGED_OUT = "lo";
	public static final String PAGE_MY_PROFILE = "mp";
	public static final String PAGE_SYSTEM_OVERRIDE = "so";
	public static final String ACTION_DELETE_EVENT = "de";
	public static final String ACTION_LOGOUT = "lo";
	public static final String ACTION_SYSTEM_OVERRIDE = "so";
	public static final String ACTION_UPDATE_USER = "uu";
	private static BIcon icon = BIcon.std("web.png");
	/**
	 * Shared by all requests; processActions locks it while parsing.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM-dd-yyyy");
	/**
	 * Display pattern for event times: month, day, year, 12-hour time with an am/pm marker, and
	 * the zone.
	 */
	private static BFacets bajaFormat = BFacets.make("timeFormat", "MMM-DD-YYYY h:mma z");
	/**
	 * Filled on first use by getTimeZones.
	 */
	private static BTimeZone[] timezones;
}
