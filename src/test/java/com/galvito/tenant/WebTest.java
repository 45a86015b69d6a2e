/*
 * Drives the tenant portal at "/tenant" and the mobile page at "/mobile" over HTTP against the
 * station's web service. Every request goes through send with Basic credentials taken from
 * st.logins, and page additionally requires a 200 answer and returns its body. Tests cover form
 * markup, scheduling and deleting override events on scheduled meters, profile updates, logout,
 * and refusals with 403, 410 and 401. Some tests change shared state, such as tenant1's password
 * and tenant2's time zone, and update st.logins where later requests need it.
 */
package com.galvito.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.Date;

import javax.baja.security.BPassword;
import javax.baja.security.BPasswordCache;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BMonth;
import javax.baja.sys.BString;
import javax.baja.timezone.BTimeZone;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.BWebServlet;

import org.junit.Test;

/** The portal and the mobile page over HTTP from the running station (its web service on a free port). */
public class WebTest extends StationTestBase
{
  @Test
  public void portalSystemOverrideSchedulesTheEventShownOnTheEventPage() throws Exception
  {
    IScheduledMeter m = meter(1, "AfterHoursAC");
    // The meter's handle ord string is what the form sends as the meter value.
    String h = m.asMeter().getHandleOrd().toString(null);
    String form = page("tenant1", "/tenant?pg=so", null);
    // The form must check this meter by default and offer the date, hour, minute, AM/PM and zone
    // fields, plus the calendar script.
    for (String field : new String[] { "name='meter' checked value='" + h + "'", "id='date'", "'start_hour'",
        "'start_minute'", "'start_ampm'", "'end_hour'", "'end_ampm'", "<select name='tz'", "NewCssCal(" })
      assertTrue(field, form.contains(field));

    // 11:00 PM to 1:30 AM: the end falls on the next day.
    LocalDate day = LocalDate.now().plusDays(2);
    String date = new SimpleDateFormat("MMM-dd-yyyy").format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    String events = page("tenant1", "/tenant", "pg=es&op=so&meter=" + URLEncoder.encode(h, "UTF-8") + "&date=" + date
      + "&start_hour=11&start_minute=0&start_ampm=PM&end_hour=1&end_minute=30&end_ampm=AM&tz=UTC");
    // The start is 11 PM UTC on that day, because the form sent tz=UTC.
    long start = ZonedDateTime.of(day, LocalTime.of(23, 0), ZoneId.of("UTC")).toInstant().toEpochMilli();
    BOverrideEvent evt = null;
    for (BOverrideEvent e : events(m)) if (e.getStart().getMillis() == start) evt = e;
    assertNotNull(evt);
    assertEquals("tenant1", evt.getUser());
    // 11:00 PM to 1:30 AM next day is 2 h 30 min, so the end is start + 150 × 60,000 ms.
    assertEquals(start + 150 * 60000L, evt.getEnd().getMillis());
    // The events page confirms the override and links the new event by its handle.
    assertTrue(events.contains("Override scheduled") && events.contains("evt=" + evt.getHandleOrd().toString(null) + "'"));

    // Another suite's meter is refused.
    IScheduledMeter other = meter(2, "AfterHoursHeat");
    HttpResponse<String> r = send("tenant1", "/tenant", "pg=es&op=so&meter=" + other.asMeter().getHandleOrd().toString(null)
      + "&date=" + date + "&start_hour=11&start_minute=0&start_ampm=PM&end_hour=1&end_minute=30&end_ampm=AM&tz=UTC");
    // Suite2's meter is refused with 403, and no event is added to it.
    assertEquals(403, r.statusCode());
    assertEquals(0, events(other).length);
  }

  @Test
  public void portalEventScheduleShowsFutureEventsInTheUsersZoneAndDeletes() throws Exception
  {
    BUser user = BUserService.getService().getUser("tenant2");
    // The Tokyo zone, UTC+9, on tenant2 makes the page show times shifted from UTC.
    user.setFacets(BFacets.make(user.getFacets(), "TimeZone", BTimeZone.getTimeZone("Asia/Tokyo")));
    IScheduledMeter m = meter(2, "AfterHoursHeat");
    // Next year keeps the event among the future events.
    int y = LocalDate.now().getYear() + 1;
    BOverrideEvent e = new BOverrideEvent();
    e.setStart(BAbsTime.make(y, BMonth.january, 5, 18, 0, 0, 0, BTimeZone.getTimeZone("UTC")));
    e.setEnd(BAbsTime.make(y, BMonth.january, 5, 20, 0, 0, 0, BTimeZone.getTimeZone("UTC")));
    e.setUser("someone");
    ((BScheduledNumericMeter)m).override(e); // async
    waitFor("override", () -> events(m).length == 1);
    BOverrideEvent evt = m.getFutureEvents()[0];

    String page = page("tenant2", "/tenant?pg=es", null);
    String handle = evt.getHandleOrd().toString(null);
    // 18:00 and 20:00 UTC on Jan 5 are 03:00 and 05:00 JST on Jan 6.
    assertTrue(page, page.contains("<tr><td>Jan-06-" + y + " 3:00AM JST</td><td>Jan-06-" + y + " 5:00AM JST</td><td>someone</td>"));
    assertTrue(page.contains("?op=de&pg=es&evt=" + handle + "'"));
    // The first image source on the page is fetched as a path under the root and must load.
    HttpResponse<String> icon = send("tenant2", "/" + page.replaceFirst("(?s).*<img border='0' src='([^']+)'.*", "$1"), null);
    assertEquals(200, icon.statusCode()); // the delete link's icon

    // tenant1 may not delete Suite2's event; the event stays.
    assertEquals(403, send("tenant1", "/tenant?op=de&pg=es&evt=" + handle, null).statusCode()); // not tenant1's event
    assertEquals(1, events(m).length);
    page = page("tenant2", "/tenant?op=de&pg=es&evt=" + handle, null);
    assertTrue(page.contains("Event successfully deleted"));
    assertFalse(page.contains(handle));
    assertEquals(0, events(m).length);
  }

  @Test
  public void portalProfileUpdatesTheUserUnlessThePasswordsDiffer() throws Exception
  {
    BUser user = BUserService.getService().getUser("tenant1");
    // Mismatched passwords stop the whole update, so the full name stays empty.
    String page = page("tenant1", "/tenant", "op=uu&pg=mp&full=X&email=x&pass=one&confirm=two");
    assertTrue(page.contains("Passwords do not match"));
    assertEquals("", user.getFullName());

    // The user has no cellPhoneNumber slot: nothing is written there and the rest goes on.
    page = page("tenant1", "/tenant", "op=uu&pg=mp&full=Ann+Lee&email=ann%40x.com&cell=5&tz=Asia%2FTokyo&pass=secret&confirm=secret");
    assertTrue(page.contains("tenant1 successfully updated") && page.contains("value='Ann Lee'"));
    assertEquals("ann@x.com", user.getEmail());
    assertEquals(BTimeZone.getTimeZone("Asia/Tokyo"), user.getFacets().get("TimeZone"));
    // The password is now "secret", so the old stored login gets 401 until st.logins is updated.
    assertEquals(401, send("tenant1", "/tenant", null).statusCode());
    st.logins.put("tenant1", "secret");
    // The chosen zone is preselected on the profile page.
    assertTrue(page("tenant1", "/tenant?pg=mp", null).contains("<option value='Asia/Tokyo' selected>"));

    // With the slot the page shows it and the update writes it; the placeholder keeps the password.
    user.add("cellPhoneNumber", BString.make("1"));
    assertTrue(page("tenant1", "/tenant?pg=mp", null).contains("name='cell' value='1'"));
    page("tenant1", "/tenant", "op=uu&pg=mp&cell=555&pass=placeholder&confirm=placeholder");
    assertEquals("555", user.get("cellPhoneNumber").toString(null));
    user.remove("cellPhoneNumber");
    // With the slot removed, the new stored login still authenticates.
    assertEquals(200, send("tenant1", "/tenant", null).statusCode());
  }

  @Test
  public void portalLogoutExpiresTheCookiesAndRedirects() throws Exception
  {
    // Logging out with a session cookie redirects to the portal and resends that cookie with
    // Max-Age=0, which tells the client to drop it.
    HttpResponse<String> r = send("tenant2", "/tenant?op=lo", null, "Cookie", "session=abc");
    assertEquals(302, r.statusCode());
    assertTrue(r.headers().firstValue("Location").get().endsWith("/tenant"));
    String cookie = r.headers().firstValue("Set-Cookie").get();
    assertTrue(cookie, cookie.startsWith("session=abc") && cookie.contains("Max-Age=0"));
  }

  @Test
  public void refusalsForDisabledServletsAndNonTenants() throws Exception
  {
    // The owner is not a tenant, so both pages refuse it with 403.
    HttpResponse<String> r = send("owner", "/tenant", null);
    assertEquals(403, r.statusCode());
    assertTrue(r.body().contains("Tenant access only."));
    assertEquals(403, send("owner", "/mobile", null).statusCode());

    BWebServlet portal = (BWebServlet)st.web.get("TenantServlet"), mobile = (BWebServlet)st.web.get("SmartPhoneInterface");
    // With their servlets disabled, both pages answer 410; the finally block re-enables them for
    // later tests.
    portal.setBoolean(BWebServlet.enabled, false, null);
    mobile.setBoolean(BWebServlet.enabled, false, null);
    try
    {
      assertEquals(410, send("tenant1", "/tenant", null).statusCode());
      assertEquals(410, send("tenant1", "/mobile", null).statusCode());
    }
    finally
    {
      portal.setBoolean(BWebServlet.enabled, true, null);
      mobile.setBoolean(BWebServlet.enabled, true, null);
    }
  }

  @Test
  public void mobilePageOverridesTheChosenMetersForTheChosenHours() throws Exception
  {
    String form = page("tenant2", "/mobile", null);
    // The form lists Suite2's scheduled meters, each checked, and leaves out RatedElectric.
    for (String name : new String[] { "AfterHoursHeat", "RatedAfterHoursAC", "RatedAfterHoursHeat" })
      assertTrue(form.contains("name=\"meter\" checked value=\"" + name + "\""));
    assertFalse(form.contains("RatedElectric"));
    // Durations from 1 to 6 hours are offered.
    assertTrue(form.contains("name=\"duration\" value=\"1\"") && form.contains("name=\"duration\" value=\"6\""));

    IScheduledMeter m = meter(2, "RatedAfterHoursAC");
    int before = events(m).length;
    // A missing duration or a missing meter gives a message and adds no event.
    assertTrue(page("tenant2", "/mobile", "meter=RatedAfterHoursAC&duration=").contains("No duration was choosen."));
    assertTrue(page("tenant2", "/mobile", "duration=2").contains("No overrides were selected."));
    assertEquals(before, events(m).length);

    String done = page("tenant2", "/mobile", "meter=RatedAfterHoursAC&duration=2");
    assertTrue(done.contains("Successfully Overrode") && done.contains("2 Hours"));
    assertEquals(before + 1, events(m).length);
    BOverrideEvent e = m.getFutureEvents()[0];
    assertEquals("tenant2", e.getUser());
    // A 2-hour override spans 2 × 3,600,000 ms.
    assertEquals(2 * 3600000L, e.getEnd().getMillis() - e.getStart().getMillis());
    // A meter that was not chosen gets no event.
    assertEquals(0, events(meter(2, "RatedAfterHoursHeat")).length);

    // A suite without scheduled meters has nothing to override.
    BSuite s3 = new BSuite();
    s3.add("Lights", new BBooleanMeter());
    st.tenantEye.add("Suite3", s3);
    // tenant3 gets a password, which is also put in st.logins so send can log in as tenant3.
    s3.addUser(BString.make("tenant3"));
    ((BPasswordCache)BUserService.getService().getUser("tenant3").getAuthenticator()).setPassword(BPassword.make("pw3"));
    st.logins.put("tenant3", "pw3");
    assertTrue(page("tenant3", "/mobile", null).contains("Nothing to override."));
  }

  /**
   * The named child must be a scheduled meter, or the cast throws ClassCastException.
   */
  private static IScheduledMeter meter(int suite, String name) { return (IScheduledMeter)suite(suite).get(name); }

  private static BOverrideEvent[] events(IScheduledMeter m)
  {
    // Override events are kept as special events of the meter's override schedule.
    return m.getOverrideSchedule().getSpecialEvents().getChildren(BOverrideEvent.class);
  }

  /** The body of a 200 answer to a GET (form null) or a form POST. */
  private static String page(String login, String path, String form) throws Exception
  {
    HttpResponse<String> r = send(login, path, form);
    // On failure, the response body becomes the assert message.
    assertEquals(r.body(), 200, r.statusCode());
    return r.body();
  }

  /** A request to the station's web service with that login's Basic credentials (and extra header name/value pairs). */
  private static HttpResponse<String> send(String login, String path, String form, String... headers) throws Exception
  {
    // The port comes from the web service, because web.port 0 lets it pick a free port.
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + st.web.getPort() + path));
    // Basic credentials are "login:password" in Base64, with the password taken from st.logins.
    b.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":" + st.logins.get(login)).getBytes()));
    // Extra headers come as name/value pairs, so their count must be even.
    for (int i = 0; i < headers.length; i += 2) b.header(headers[i], headers[i + 1]);
    // A form turns the request into a URL-encoded POST; without one the builder sends a GET.
    if (form != null) b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
    return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
  }

  /**
   * One client is shared by all requests.
   */
  private static final HttpClient http = HttpClient.newHttpClient();
}
