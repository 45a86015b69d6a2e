/*
 * Exercises override events on scheduled meters: adding them by event or for a number of hours,
 * storing them under the requesting user's name, running the meter and billing that user, sorting,
 * publishing and cancelling future events, suite-wide overrides, cost from a plain rate or a
 * linked rate schedule, and notification email, plus an ord scheme and three logic blocks.
 * as(login) builds a Context carrying a station user, so an invoked action sees who asked for it.
 * clear() runs after each test and removes every special event from the override schedules of both
 * suites' scheduled meters, so events from one test do not leak into the next.
 */
package com.galvito.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import com.galvito.tenant.util.BBooleanToNumeric;
import com.galvito.tenant.util.BHours;
import com.galvito.tenant.util.BRateSelect;
import com.galvito.tenant.util.BRuntimeHours;

import javax.baja.email.BEmailAddress;
import javax.baja.naming.BOrd;
import javax.baja.schedule.BNumericSchedule;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

import org.junit.After;
import org.junit.Test;

public class OverridesTest extends StationTestBase
{
  private static Context as(String login)
  {
    BUser u = BUserService.getService().getUser(login);
    return new Context()
    {
      public BUser getUser() { return u; }
      // Supplies a context with no facets, carrying only the user.
      public BFacets getFacets() { return BFacets.NULL; }
    };
  }

  private static BScheduledBooleanMeter ac() { return (BScheduledBooleanMeter)suite(1).get("AfterHoursAC"); }

  private static BOverrideEvent event(String user, long fromNow, long toNow)
  {
    BOverrideEvent e = new BOverrideEvent();
    e.setUser(user);
    e.setStart(BAbsTime.make(System.currentTimeMillis() + fromNow));
    e.setEnd(BAbsTime.make(System.currentTimeMillis() + toNow));
    return e;
  }

  private static int outbox() { String[] n = new File(home, "outbox").list(); return n == null ? 0 : n.length; }

  @After
  public void clear()
  {
    for (int i = 1; i <= 2; i++)
      for (IScheduledMeter m : suite(i).getChildren(IScheduledMeter.class)) m.getOverrideSchedule().getSpecialEvents().removeAll();
  }

  @Test
  public void overrideByEventRunsTheMeterAndBillsItsUser() throws Exception
  {
    BScheduledBooleanMeter m = ac();
    // The default parameter for the override action starts on a whole hour in the future and lasts
    // one hour.
    BOverrideEvent def = (BOverrideEvent)m.getActionParameterDefault(BScheduledBooleanMeter.override);
    assertEquals(0, def.getStart().getMinute());
    assertEquals(3600000L, def.getStart().delta(def.getEnd()).getMillis());
    assertTrue(def.getStart().isAfter(Clock.time()));

    // The event started a minute ago and ends 1.5 seconds from now, so the meter runs and then
    // stops almost at once.
    m.invoke(BScheduledBooleanMeter.override, event("ann.lee", -60000, 1500), as("tenant1"));
    waitFor("override on", () -> m.getOverrideIn().getBoolean() && m.getActive());
    // The event is stored under the escaped form of "ann.lee", and the meter's user becomes the
    // event's user, not tenant1, who invoked it.
    assertNotNull(m.getOverrideSchedule().getSpecialEvents().get("ann$2elee"));
    assertEquals("ann.lee", m.getUser());
    BAbsTime began = Clock.time().subtract(BRelTime.make(300000));
    m.setActivityBegan(began);
    waitFor("override off", () -> !m.getOverrideIn().getBoolean() && !m.getActive());
    waitFor("expired event dropped", () -> m.getOverrideSchedule().getSpecialEvents().get("ann$2elee") == null);
    // The period is closed into one record billed to ann.lee, and the assertion expects zero
    // charges.
    BInvoiceRecord[] recs = m.getInvoiceRecords(began.subtract(BRelTime.HOUR), Clock.time().add(BRelTime.HOUR));
    assertEquals(1, recs.length);
    assertEquals("ann.lee", recs[0].getUser());
    assertEquals(0.0, recs[0].getCharges(), 0);
  }

  @Test
  public void overrideNowAddsAnEventForThoseHoursAndZeroAddsNothing() throws Exception
  {
    BScheduledBooleanMeter m = ac();
    // Zero hours adds no event, so only the two-hour override appears.
    m.invoke(BScheduledBooleanMeter.overrideNow, BHours.make(0), as("tenant1"));
    m.invoke(BScheduledBooleanMeter.overrideNow, BHours.make(2), as("tenant1"));
    waitFor("event", () -> m.getFutureEvents().length == 1);
    BOverrideEvent e = m.getFutureEvents()[0];
    assertEquals("tenant1", e.getUser());
    assertEquals(2 * 3600000L, e.getStart().delta(e.getEnd()).getMillis());
    // getOverride returns the same stored event instance that getFutureEvents lists.
    assertSame(e, m.getOverride("tenant1"));
    waitFor("running", () -> m.getActive());
  }

  @Test
  public void overridesCalledFromCodeHaveNoUserAndAContextUserIsStoredUnderTheUsername() throws Exception
  {
    BScheduledBooleanMeter ac = ac();
    BScheduledNumericMeter heat = (BScheduledNumericMeter)suite(2).get("AfterHoursHeat");
    // Calls made in code carry no user, so their events have an empty user and are named
    // "override", then "override1" for the second on the same meter.
    ac.overrideNow(BHours.make(1));
    heat.overrideNow(BHours.make(1));
    heat.override(event("", 3600000, 7200000));
    waitFor("events", () -> ac.getFutureEvents().length == 1 && heat.getFutureEvents().length == 2);
    assertEquals("", ac.getOverride("override").getUser());
    assertEquals("", heat.getOverride("override").getUser());
    assertEquals("", heat.getOverride("override1").getUser());

    // Adds a user under the escaped slot name so that as("ann.lee") finds it; the event's user is
    // then filled from the context, even though the event was given an empty one.
    BUserService.getService().add("ann$2elee", new BUser());
    try
    {
      ac.invoke(BScheduledBooleanMeter.override, event("", 3600000, 7200000), as("ann.lee"));
      heat.invoke(BScheduledNumericMeter.override, event("", 3600000, 7200000), as("ann.lee"));
      waitFor("user events", () -> ac.getFutureEvents().length == 2 && heat.getFutureEvents().length == 3);
      assertEquals("ann.lee", ac.getOverride("ann.lee").getUser());
      assertEquals("ann.lee", heat.getOverride("ann.lee").getUser());
    }
    finally { BUserService.getService().remove("ann$2elee"); }
  }

  @Test
  public void aCheckWhileTheSourceHoldsWaitsForTheSchedulesNextEvent() throws Exception
  {
    BScheduledBooleanMeter m = ac();
    m.invoke(BScheduledBooleanMeter.override, event("bob", 7200000, 10800000), as("tenant1"));
    waitFor("bob's event", () -> m.getOverride("bob") != null);
    m.invoke(BScheduledBooleanMeter.override, event("ann", -60000, 3600000), as("tenant1"));
    waitFor("ann's override", () -> m.getActive() && "ann".equals(m.getUser()));
    m.setActivityBegan(Clock.time().subtract(BRelTime.make(300000)));
    // bob's override, ahead of ann's in the schedule, is moved to start in 6 s: the output stays on.
    BAbsTime bobStarts = Clock.time().add(BRelTime.make(6000));
    m.getOverride("bob").setStart(bobStarts);
    // checkSchedule runs while ann's override still holds the output on; the meter changes to bob
    // only once bob's moved event begins.
    m.checkSchedule();
    waitFor("bob's start", () -> Clock.time().isAfter(bobStarts));
    waitFor("bob's override", () -> "bob".equals(m.getUser()));
  }

  @Test
  public void suiteOverridesEveryScheduledMeterWithItsOwnCopyAndCancels() throws Exception
  {
    BSuite s = suite(2);
    // Each of the suite's three scheduled meters gets its own copy of the event; RatedElectric is
    // not a scheduled meter and gets none.
    s.invoke(BSuite.overrideAll, event("tenant2", 3600000, 7200000), as("tenant2"));
    IScheduledMeter[] sched = s.getChildren(IScheduledMeter.class);
    assertEquals(3, sched.length);
    for (IScheduledMeter m : sched) waitFor("copy", () -> m.getFutureEvents().length == 1);
    assertTrue(sched[0].getFutureEvents()[0] != sched[1].getFutureEvents()[0]);
    assertFalse(s.get("RatedElectric") instanceof IScheduledMeter);

    // Cancelling by user name removes every copy.
    s.invoke(BSuite.cancelOverrides, BString.make("tenant2"), null);
    for (IScheduledMeter m : sched) waitFor("cancelled", () -> m.getFutureEvents().length == 0);

    s.invoke(BSuite.overrideAllNow, BHours.make(1), as("tenant2"));
    for (IScheduledMeter m : sched) waitFor("running", () -> m.asMeter().getActive() || m.getFutureEvents().length == 1);
    s.invoke(BSuite.cancelAllCurrentOverrides, null, null);
    // Ending the current overrides leaves each meter either with no event or with one whose end is
    // not after now.
    for (IScheduledMeter m : sched) waitFor("stopped", () -> m.getFutureEvents().length == 0 || !m.getFutureEvents()[0].getEnd().isAfter(Clock.time()));
    BScheduledBooleanMeter ac2 = (BScheduledBooleanMeter)s.get("RatedAfterHoursAC");
    waitFor("meter off", () -> !ac2.getActive());
  }

  @Test
  public void futureEventsAreSortedAndPublishedByPoll() throws Exception
  {
    BScheduledBooleanMeter m = ac();
    m.invoke(BScheduledBooleanMeter.override, event("late", 7200000, 10800000), as("tenant1"));
    m.invoke(BScheduledBooleanMeter.override, event("early", 3600000, 5400000), as("tenant1"));
    waitFor("events", () -> m.getFutureEvents().length == 2);
    // Events are sorted by start time: early, one hour away, comes first though it was added
    // second.
    assertEquals("early", m.getFutureEvents()[0].getUser());
    // doPoll publishes the first event's user, start and duration; 1.5 hours less 1 hour gives 30
    // minutes.
    m.doPoll();
    assertTrue(m.getHasNext());
    assertEquals("early", m.getNextUser());
    assertEquals(m.getFutureEvents()[0].getStart(), m.getNextStart());
    assertEquals(1800000L, m.getNextDuration().getMillis());
    m.cancelOverride(BString.make("early"));
    waitFor("cancel", () -> m.getFutureEvents().length == 1);
  }

  @Test
  public void overrideCostUsesTheRateOrTheLinkedRateScheduleByPiece() throws Exception
  {
    BSuite s = suite(2);
    BOverrideEvent e = event("x", 3600000, 3 * 3600000);
    BScheduledNumericMeter heat = (BScheduledNumericMeter)s.get("AfterHoursHeat");
    heat.setRateIn(new BStatusNumeric(1.5));
    // The event runs from 1 to 3 hours ahead: 2 hours at rate 1.5 is 3.
    assertEquals(3.0, heat.calculateCost(e), 1e-9);

    BRatedScheduledMeter rated = (BRatedScheduledMeter)s.get("RatedAfterHoursAC");
    BNumericSchedule rates = rated.getRateSchedule();
    rates.setDefaultOutput(new BStatusNumeric(2));
    BOverrideEvent peak = event("", 2 * 3600000, 4 * 3600000);
    peak.setEffectiveValue(new BStatusNumeric(5));
    rates.addSpecialEvent("peak", peak);
    assertTrue(rated.getIsRateLinked());
    // Costed piece by piece: hour 1 to 2 at the default of 2, hour 2 to 3 at the peak value of 5,
    // for 7 in total.
    assertEquals(2 + 5, rated.calculateCost(e), 1e-4);
    rates.getSpecialEvents().removeAll();

    double plain = ((BMeter)s.get("RatedAfterHoursHeat")).calculateCost(e);
    // With the peak removed, the rated AC costs 2 hours at 2 = 4; the suite adds 3 for the heat
    // meter, 4 for the rated AC and the rated heat meter's own cost.
    assertEquals(3.0 + 4.0 + plain, s.calculateCost(e), 1e-4);
  }

  @Test
  public void overrideNotificationsAreEmailedOnlyWhenSwitchedOn() throws Exception
  {
    BTenantBilling te = st.tenantEye;
    te.setInvoiceFrom((BEmailAddress)BEmailAddress.NULL.decodeFromString("owner@example.com"));
    int before = outbox();
    ac().invoke(BScheduledBooleanMeter.override, event("q", 3600000, 7200000), as("tenant1"));
    waitFor("event", () -> ac().getFutureEvents().length == 1);
    // With notifications off, the override sends no mail; once they are switched on, overrideNow
    // writes one message.
    assertEquals(before, outbox());
    te.setSendOverrideNotifications(true);
    ac().invoke(BScheduledBooleanMeter.overrideNow, BHours.make(1), as("tenant1"));
    waitFor("mail", () -> outbox() == before + 1);
    te.setSendOverrideNotifications(false);
  }

  @Test
  public void ordSchemeResolvesToTheActionResult()
  {
    BOrd ord = BOrd.make("station:|slot:/TenantEye/getUserService|kodarotenant:");
    // The slot path runs the TenantEye action getUserService, and the kodarotenant scheme resolves
    // to that action's result.
    assertSame(BUserService.getService(), ord.get());
  }

  @Test
  public void rateSelectBooleanToNumericAndRuntimeHours() throws Exception
  {
    BComponent folder = new BComponent();
    BRateSelect sel = new BRateSelect();
    BBooleanToNumeric b2n = new BBooleanToNumeric();
    BRuntimeHours hours = new BRuntimeHours();
    folder.add("sel", sel);
    folder.add("b2n", b2n);
    folder.add("hours", hours);
    st.station.add("Logic", folder);
    try
    {
      sel.setRateIn2(new BStatusNumeric(0));
      sel.setRateIn3(new BStatusNumeric(Double.NaN));
      sel.setRateIn4(new BStatusNumeric(4));
      // Inputs 2 and 3 are skipped as zero and NaN, so input 4 gives 4; a valid input 1 then takes
      // priority with 7.
      assertEquals(4, sel.getOut().getValue(), 0);
      sel.setRateIn1(new BStatusNumeric(7, BStatus.ok));
      assertEquals(7, sel.getOut().getValue(), 0);
      sel.setRateIn1(new BStatusNumeric(7, BStatus.nullStatus));
      sel.setRateIn4(new BStatusNumeric(0));
      // Input 1 now has null status and the others are zero or NaN, so the output has null status.
      assertTrue(sel.getOut().getStatus().isNull());

      b2n.setOnValue(new BStatusNumeric(10));
      b2n.setOffValue(new BStatusNumeric(1));
      // Links the converter's input to the runtime block's input, so both follow the same boolean;
      // with the input off, the converter outputs its off value of 1.
      b2n.linkTo(hours, BRuntimeHours.in, BBooleanToNumeric.in);
      assertEquals(1, b2n.getOut().getValue(), 0);

      hours.setIn(new BStatusBoolean(true));
      assertEquals(10, b2n.getOut().getValue(), 0);
      hours.setLastOn(Clock.time().subtract(BRelTime.make(1800000)));
      hours.setIn(new BStatusBoolean(false));
      // Runtime is counted from lastOn, 30 minutes ago, up to the switch off, giving 0.5 hours;
      // reset puts it back to zero.
      assertEquals(0.5, hours.getOut().getValue(), 0.01);
      hours.reset();
      assertEquals(0, hours.getOut().getValue(), 0);
    }
    finally { st.station.remove(folder); }
  }
}
