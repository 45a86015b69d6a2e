// Stand-in for the host framework: a schedule with a default output and special events; it writes out at each transition.
package javax.baja.schedule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.baja.log.Log;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/** Subclasses declare the typed slots out and defaultOutput. */
public abstract class BWeeklySchedule
  extends BAbstractSchedule
{
  public static final Property specialEvents = newProperty(0, new BCompositeSchedule(), null);
  public static final Property cleanupExpiredEvents = newProperty(0, false, null);
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public static final Property outSource = newProperty(1, "", null);

  public BCompositeSchedule getSpecialEvents() { return (BCompositeSchedule)get(specialEvents); }

  /** Adds a special event (a name ending in '?' is made unique); the schedule then executes. */
  public void addSpecialEvent(String name, BAbstractSchedule event) { getSpecialEvents().add(name, event); }

  public void setDefaultOutput(BStatusValue v) { set("defaultOutput", v); }

  public void setCleanupExpiredEvents(boolean b) { setBoolean(cleanupExpiredEvents, b, null); }

  public void setFacets(BFacets f) { set(facets, f, null); }

  public String getOutSource() { return getString(outSource); }

////////////////////////////////////////////////////////////////
// Evaluation
////////////////////////////////////////////////////////////////

  /** The first special event effective at the time, else this schedule (its default output). */
  public BAbstractSchedule getOutputSource(BAbsTime at)
  {
    // This stub looks only at special events and then falls back to the default output, while the
    // framework's weekly schedule also checks the current day's own time slots first.
    for (BAbstractSchedule e : getSpecialEvents().getChildren(BAbstractSchedule.class))
      if (e.isEffective(at)) return e;
    return this;
  }

  /** The effective value of the output source at the time, as the type of the default output. */
  public BStatusValue getOutput(BAbsTime at)
  {
    BStatusValue def = (BStatusValue)get("defaultOutput");
    BAbstractSchedule src = getOutputSource(at);
    BValue v = src == this ? def : src.get("effectiveValue");
    if (!(v instanceof BStatusValue)) v = def;
    if (v instanceof BStatusBoolean && def instanceof BStatusNumeric)
      v = new BStatusNumeric(((BStatusBoolean)v).getBoolean() ? 1 : 0, ((BStatusValue)v).getStatus());
    else if (v instanceof BStatusNumeric && def instanceof BStatusBoolean)
      v = new BStatusBoolean(((BStatusNumeric)v).getValue() != 0, ((BStatusValue)v).getStatus());
    return (BStatusValue)v.newCopy(true);
  }

  /** The earliest time after the given one at which a special event starts or ends, or null. */
  public BAbsTime nextEvent(BAbsTime after)
  {
    BAbsTime next = null;
    for (BAbstractSchedule e : getSpecialEvents().getChildren(BAbstractSchedule.class))
    {
      BAbsTime t = e.nextEvent(after);
      if (t != null && !t.isNull() && t.isAfter(after) && (next == null || t.isBefore(next))) next = t;
    }
    return next;
  }

  /** The first transition after start and not after end, or null. */
  public BAbsTime nextOutputSource(BAbsTime start, BAbsTime end)
  {
    BAbsTime next = nextEvent(start);
    return next == null || next.isAfter(end) ? null : next;
  }

  /** Looks up the events' days (if asked to clean up expired events), writes out and outSource, and sets the timer for the next transition. */
  public synchronized void execute()
  {
    if (executing)
    {
      again = true;
      return;
    }
    executing = true;
    try
    {
      do
      {
        again = false;
        BAbsTime now = Clock.time();
        // Each event's days are looked up: an event whose days are over takes itself out.
        if (getBoolean(cleanupExpiredEvents))
          for (BDailySchedule e : getSpecialEvents().getChildren(BDailySchedule.class)) e.getDays();
        BAbstractSchedule src = getOutputSource(now);
        BStatusValue v = getOutput(now);
        if (!v.equivalent(get("out"))) set("out", v);
        String s = src == this ? "Default Output" : src.getDisplayName(null);
        if (!s.equals(getOutSource())) setString(outSource, s, null);
        if (isRunning()) arm(nextEvent(now));
      }
      while (again);
    }
    finally { executing = false; }
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public void started() throws Exception { execute(); }

  public void atSteadyState() throws Exception { execute(); }

  public void stopped() throws Exception { arm(null); }

  public void changed(Property p, Context cx)
  {
    if (!p.getName().equals("out") && !p.getName().equals(outSource.getName())) eventsChanged();
  }

  void eventsChanged() { if (isRunning()) execute(); }

  /** Runs execute just after the time, replacing any earlier timer. */
  private synchronized void arm(BAbsTime at)
  {
    if (timer != null) timer.cancel(false);
    timer = null;
    if (at == null) return;
    long delay = Math.max(0, at.getMillis() - Clock.time().getMillis()) + 1;
    timer = timers.schedule(() -> {
      try { if (isRunning()) execute(); }
      catch (Throwable t) { Log.getLog("schedule").error("Cannot execute " + toPathString(), t); }
    }, delay, TimeUnit.MILLISECONDS);
  }

  private boolean executing;
  private boolean again;
  private ScheduledFuture<?> timer;

  private static final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "Schedule");
    t.setDaemon(true);
    return t;
  });
}
