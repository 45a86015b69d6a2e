package com.galvito.tenant;

import com.galvito.tenant.util.BHours;

import java.util.Vector;

import javax.baja.agent.BPxView;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BBooleanSchedule;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/**
 * Scheduled Meter will turn the meter on and off based on given events.
 */
public class BScheduledBooleanMeter
    extends BBooleanMeter
    implements IScheduledMeter
{
  /*
   *
   * PROPERTIES
   *
   */

  @Override
  public String getDescription () { return getString (description); }
  @Override
  public void   setDescription (String v) { setString (description, v, null); }
  public static final Property description = newProperty (257, 
      "Boolean Meter with Override Schedule", null);

  /**
   * Ends This is the time the current event will end. Or NULL if there is no
   * event.
   */

  public BAbsTime getActivityEnds () { return (BAbsTime)get(activityEnds); }
  public void   setActivityEnds (BAbsTime v) { set (activityEnds, v, null); }
  public static final Property activityEnds = newProperty (259, BAbsTime.NULL, null);

  /**
   * Duration This is the time the current event will last.
   */

  public BRelTime getActivityDuration () { return (BRelTime)get(activityDuration); }
  public void   setActivityDuration (BRelTime v) { set (activityDuration, v, null); }
  public static final Property activityDuration = newProperty (259, BRelTime.DEFAULT, null);

  /**
   * HasNext Determines if there is another event queued.
   */

  public boolean getHasNext () { return getBoolean (hasNext); }
  public void    setHasNext (boolean v) { setBoolean (hasNext, v, null); }
  public static final Property hasNext = newProperty (259, false, null);

  /**
   * NextUser The user of the next event.
   */

  public String getNextUser () { return getString (nextUser); }
  public void   setNextUser (String v) { setString (nextUser, v, null); }
  public static final Property nextUser = newProperty (259, "", null);

  /**
   * NextStart This is the time the next event will start. Or NULL if there is no
   * next event.
   */

  public BAbsTime getNextStart () { return (BAbsTime)get(nextStart); }
  public void   setNextStart (BAbsTime v) { set (nextStart, v, null); }
  public static final Property nextStart = newProperty (259, BAbsTime.NULL, null);

  /**
   * NextEnds This is the time the next event will end. Or NULL if there is no
   * event.
   */

  public BAbsTime getNextEnd () { return (BAbsTime)get(nextEnd); }
  public void   setNextEnd (BAbsTime v) { set (nextEnd, v, null); }
  public static final Property nextEnd = newProperty (259, BAbsTime.NULL, null);

  /**
   * NextDuration This is the time the next occurrence will last.
   */

  public BRelTime getNextDuration () { return (BRelTime)get(nextDuration); }
  public void   setNextDuration (BRelTime v) { set (nextDuration, v, null); }
  public static final Property nextDuration = newProperty (259, BRelTime.DEFAULT, null);

  /**
   * OverrideScheduled The schedule that determines when an override is active.
   */

  @Override
  public BBooleanSchedule getOverrideSchedule () { return (BBooleanSchedule)get(overrideSchedule); }
  public void   setOverrideSchedule (BBooleanSchedule v) { set (overrideSchedule, v, null); }
  public static final Property overrideSchedule = newProperty (256, makeOverrideSchedule (), null);

  /**
   * OverrideIn Link input for the override. By default it is linked to the
   * overrideSchedule.out.
   */

  public BStatusBoolean getOverrideIn () { return (BStatusBoolean)get(overrideIn); }
  public void   setOverrideIn (BStatusBoolean v) { set (overrideIn, v, null); }
  public static final Property overrideIn = newProperty (7, new BStatusBoolean(false), null);

  /**
   * MeterSummary A PX file that will show a meter summary.
   */

  @Override
  public BPxView getMeterSummary () { return (BPxView)get(MeterSummary); }
  @Override
  public void   setMeterSummary (BPxView v) { set (MeterSummary, v, null); }
  public static final Property MeterSummary = newProperty (0, new BPxView(BOrd.make ("module://kodarotenant/px/ScheduledBooleanMeterSummary.px")), null);

  /**
   * FutureEventList A PX file that will show the next events.
   */

  @Override
  public BPxView getFutureEventList () { return (BPxView)get(FutureEventList); }
  public void   setFutureEventList (BPxView v) { set (FutureEventList, v, null); }
  public static final Property FutureEventList = newProperty (0, new BPxView(BOrd.make ("module://kodarotenant/px/FutureEvents.px")), null);

  /*
   *
   * ACTIONS
   *
   */

  /**
   * CancelCurrentOverride Cancel the current override. NOTE: this action ends the
   * current event, it does not delete it.
   */

  @Override
  public void cancelCurrentOverride () { invoke (cancelCurrentOverride, null, null); }
  public static final Action cancelCurrentOverride = newAction (272, null);

  /**
   * CancelOverride Cancel an override by name. This will remove the event.
   */

  @Override
  public void cancelOverride (BString name) { invoke (cancelOverride, name, null); }
  public static final Action cancelOverride = newAction (276, BString.DEFAULT, null);

  /**
   * CheckSchedule Check the schedule to be sure we should still be on.
   */

  public void checkSchedule () { invoke (checkSchedule, null, null); }
  public static final Action checkSchedule = newAction (276, null);

  /**
   * Override Override the current schedule with the given OverrideEvent.
   */

  public void override (BOverrideEvent arg) { invoke (override, arg, null); }
  public static final Action override = newAction (272, new BOverrideEvent (), null);

  /**
   * Override the current schedule for 'n' hours.
   */

  public void overrideNow (BHours arg) { invoke (overrideNow, arg, null); }
  public static final Action overrideNow = newAction (272, BHours.DEFAULT, null);

  /**
   * Update the state of the overrideSchedule.
   */

  @Override
  public void update () { invoke (update, null, null); }
  public static final Action update = newAction (276, null);

  @Override
  public Type getType () { return TYPE; }
  public static final Type TYPE = Sys.loadType (BScheduledBooleanMeter.class);

  /*
   *
   * OVERRIDES
   *
   */


  @Override
  public void changed (Property p, Context cx)
  {
    if (isRunning () && p == overrideIn)
      update ();
    super.changed (p, cx);
  }

  public void doCancelOverride (BString name)
  {
    String str = name.getString ();
    str = SlotPath.escape (str);
    // Names are stored slot-escaped, so the same escaping must be applied here or the lookup
    // misses.
    sch ().getSpecialEvents ().remove (str);
  }
  
  public void doCancelCurrentOverride ()
  {
    // Each pass pulls the active override's end back to now and re-executes the schedule, so
    // overlapping overrides are ended one by one until none is the output source.
    for (BOverrideEvent e = getCurrentOverride (); e != null; e = getCurrentOverride ())
    {
      e.setEnd (make (Clock.time ()));
      sch ().execute ();
    }

  }

  public void doCheckSchedule ()
  {
    BAbstractSchedule o = sch ().getOutputSource (Clock.time ());
    // A different output source than the one recorded at meter start means the active event
    // changed, so the override state is refreshed.
    if (o != last)
      update ();
    else
    {
      // The search starts five seconds ahead so an event ending right now is not found again, and
      // the recheck is set five seconds after the schedule's next transition so the schedule has
      // already switched.
      BAbsTime next = sch ().nextEvent (Clock.time ().add (BRelTime.make (5000L)));
      if (next != null && !next.isNull ())
        Clock.schedule (this, next.add (BRelTime.make (5000L)), checkSchedule, null);
    }
  }

  @Override
  public void doOverride (BOverrideEvent event, Context cx)
  {
    // An event with a null start is ignored, and the owner is not notified.
    if (event.getStart ().isNull ())
      return;
    
    // Times are rebuilt in the local time zone so the event matches the schedule's local-time
    // evaluation.
    event.setStart (make (event.getStart ()));
    event.setEnd (make (event.getEnd ()));
    
    String name = event.getUser ();
    // With no user on the event, the caller's username is stored and becomes the slot name.
    if (name.equals ("") && cx != null)
    {
      name = cx.getUser ().getUsername ();
      event.setUser (name);
    }
    // With no user and no context the slot is named after this action.
    if (name.equals ("")) name = override.getName ();
    
    name = SlotPath.escape (name);
    // The trailing "?" lets the schedule pick a unique slot name from this prefix, so one user can
    // hold several overrides.
    sch ().addSpecialEvent (name + "?", event);

    getOwner ().handleOverride(getTenant (), event, cx);
  }

  @Override
  public void doPoll ()
  {
    // Only the earliest future event fills the next fields; when none is left, only hasNext is
    // cleared and the older next values stay.
    BOverrideEvent[] future = getFutureEvents ();
    if (future != null && future.length > 0)
    {
      BOverrideEvent e = future[0];
      setHasNext (true);
      setNextUser (e.getUser ());
      setNextStart (e.getStart ());
      setNextEnd (e.getEnd ());
      setNextDuration (e.getStart ().delta (e.getEnd ()));
    }
    else
      setHasNext (false);

    super.doPoll ();
  }

  @Override
  public void doOverrideNow (BHours hours, Context cx)
  {
    // A zero-hour request adds no event.
    if (hours.getHours () == 0)
      return;

    BOverrideEvent e = new BOverrideEvent ();
    BAbsTime now = make (Clock.time ());
    e.setStart (now);
    // For a 2 hour request starting at 14:10, the end is 16:10 local time.
    e.setEnd (make (now.add (BRelTime.make (hours.getMillis ()))));
    if (cx != null) e.setUser (cx.getUser ().getUsername ());
    // The user's slot name is already escaped; with no context the slot is named after the
    // override action.
    sch ().addSpecialEvent ((cx == null ? override.getName () : cx.getUser ().getName ()) + "?", e);

    getOwner ().handleOverride(getTenant (), e, cx);
  }

  @Override
  public BValue getActionParameterDefault (Action a)
  {
    if (a == override)
    {
      // The default proposes the next whole hour, so at 14:25 the start is 15:00 and the end is
      // 16:00.
      BAbsTime now = Clock.time ().add (BRelTime.HOUR);
      BAbsTime start = BAbsTime.make (now.getYear (), now.getMonth (), now.getDay (), now.getHour (), 0);
      BAbsTime end = start.add (BRelTime.HOUR);
      BOverrideEvent ret = new BOverrideEvent ();
      ret.setStart (start);
      ret.setEnd (end);
      return ret;
    }
    else
      return super.getActionParameterDefault (a);
  }

  /*
   *
   * METHODS AND UTIL
   *
   */

  public BOverrideEvent getCurrentOverride ()
  {
    // Only a special override event counts; the weekly or default output gives null.
    BObject o = sch ().getOutputSource (Clock.time ());
    if (o instanceof BOverrideEvent)
      return (BOverrideEvent)o;
    else
      return null;
  }

  /**
   * Events are picked by the year and month of their end, so an event crossing a month boundary
   * lists under the month it ends.
   */
  public BOverrideEvent[] getEvents (BMonth month, int year)
  {
    BOverrideEvent[] kids = sch ().getSpecialEvents ().getChildren (BOverrideEvent.class);

    int len = kids.length;
    Vector v = new Vector (len);
    for (int i = 0; i < len; ++i)
      if (kids[i].getEnd ().getYear () == year && kids[i].getEnd ().getMonth () == month)
        v.addElement (kids[i]);

    len = v.size ();
    kids = new BOverrideEvent[len];
    v.copyInto (kids);
    sort (kids);
    return kids;
  }

  @Override
  public BOverrideEvent[] getFutureEvents ()
  {
    BOverrideEvent[] kids = sch ().getSpecialEvents ().getChildren (BOverrideEvent.class);
    
    int len = kids.length;
    Vector v = new Vector (len);
    BAbsTime now = Clock.time ();
    for (int i = 0; i < len; ++i)
    {
      // An event still running counts as future, because only its end is compared with now.
      if (kids[i].getEnd ().isAfter (now))
        v.addElement (kids[i]);
    }
    
    len = v.size ();
    kids = new BOverrideEvent[len];
    v.copyInto (kids);
    sort (kids);
    return kids;
  }

  @Override
  public BOverrideEvent getOverride (String name)
  {
    // The name is escaped the same way as when the event was stored.
    name = SlotPath.escape (name);
    return (BOverrideEvent)sch ().getSpecialEvents ().get (name);
  }

  @Override
  public boolean getLogNoCostEvents () { return true; }
  
  @Override
  public void started () throws Exception
  {
    super.started ();
    
    // An existing link into overrideIn is kept; otherwise the own schedule output is linked on
    // each start.
    if (!isLinkTarget (overrideIn))
      linkTo (getOverrideSchedule (), BBooleanSchedule.out, overrideIn);
  }

  @Override
  protected boolean isMeterActive ()
  {
    // The meter can only be active while the override input is true, whatever the base conditions
    // say.
    if (!getOverrideIn ().getBoolean ())
      return false;

    return super.isMeterActive ();
  }

  @Override
  protected void setMeterStart ()
  {
    BAbstractSchedule o = sch ().getOutputSource (Clock.time ());
    // The output source is recorded so doCheckSchedule can tell when the active event changes.
    last = o;
    if (o instanceof BOverrideEvent)
    {
      BOverrideEvent e = (BOverrideEvent)o;
      setUser (e.getUser ());
    }
    else
      setUser (sch ().getOutSource ());
    
    BAbsTime next = sch ().nextEvent (Clock.time ().add (BRelTime.make (5000L)));
    if (next != null && !next.isNull ())
      Clock.schedule (this, next.add (BRelTime.make (5000L)), checkSchedule, null);

    super.setMeterStart ();
  }

  private BAbsTime make (BAbsTime t)
  {
    // The instant is kept and only the time zone becomes local.
    return BAbsTime.make (t.getMillis (), BTimeZone.getLocal ());
  }

  private static BBooleanSchedule makeOverrideSchedule ()
  {
    BBooleanSchedule ret = new BBooleanSchedule ();
    ret.setDefaultOutput (new BStatusBoolean (false, BStatus.ok));
    // Expired overrides are removed automatically, so past events drop out of getEvents and
    // getFutureEvents once cleaned up.
    ret.setCleanupExpiredEvents (true);
    return ret;
  }

  private BBooleanSchedule sch ()  { return getOverrideSchedule (); }

  /**
   * Sorts the events by start time, earliest first.
   */
  private void sort (BOverrideEvent[] events)
  {
    // The sort is quadratic, which suits the small number of override events.
    if (events == null || events.length == 0)
      return;

    BOverrideEvent tmp;
    for (int i = events.length; --i >= 0; )
      for (int j = i; --j >= 0; )
        if (events[i].getStart ().isBefore (events[j].getStart ()))
        {
          tmp = events[i];
          events[i] = events[j];
          events[j] = tmp;
        }
  }

  /**
   * Held only in memory, so it is null until the meter first starts.
   */
  private BAbstractSchedule last = null;
}
