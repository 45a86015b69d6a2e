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
import javax.baja.sys.BIcon;
import javax.baja.sys.BMonth;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/**
 * Meter that counts only while its boolean override schedule is on. Each override is a special
 * event in that schedule, and the meter's user is taken from whichever event drives the output.
 */
public class BScheduledNumericMeter
        extends BNumericMeter
        implements IScheduledMeter
{
    /**
     * Slot for the <code>simpleDailyMeter</code> property.
     */
    public static final Property simpleDailyMeter = newProperty(260, false, null);

    //Accessor for description
    /**
     * Slot for the <code>description</code> property.
     */
    public static final Property description = newProperty(257, "Numeric Meter with Override Schedule", null);

    /**
     * Get the <code>description</code> property.
     * @see #description
     */

    public String getDescription()
    {
        return getString(description);
    }

    /**
     * Set the <code>description</code> property.
     * @see #description
     */

    public void setDescription(String v)
    {
        setString(description, v, null);
    }

    //Accessor for activity ends
    /**
     * Slot for the <code>activityEnds</code> property.
     * Absolute time activity ends
     */
    public static final Property activityEnds = newProperty(259, BAbsTime.NULL, null);

    /**
     * Get the <code>activityEnds</code> property.
     * Absolute time activity ends
     * @see #activityEnds
     */

    public BAbsTime getActivityEnds()
    {
        return (BAbsTime) get(activityEnds);
    }

    /**
     * Set the <code>activityEnds</code> property.
     * Absolute time activity ends
     * @see #activityEnds
     */

    public void setActivityEnds(BAbsTime v)
    {
        set(activityEnds, v, null);
    }

    //Accessor for activity duration
    public static final Property activityDuration = newProperty(259, BRelTime.DEFAULT, null);

    public BRelTime getActivityDuration()
    {
        return (BRelTime) get(activityDuration);
    }

    public void setActivityDuration(BRelTime v)
    {
        set(activityDuration, v, null);
    }

    //Accessor for hasNext
    public static final Property hasNext = newProperty(259, false, null);

    public boolean getHasNext()
    {
        return getBoolean(hasNext);
    }

    public void setHasNext(boolean v)
    {
        setBoolean(hasNext, v, null);
    }

    //Accessor for next user
    public static final Property nextUser = newProperty(259, "", null);

    public String getNextUser()
    {
        return getString(nextUser);
    }

    public void setNextUser(String v)
    {
        setString(nextUser, v, null);
    }

    //Accessor for Next Start
    public static final Property nextStart = newProperty(259, BAbsTime.NULL, null);

    public BAbsTime getNextStart()
    {
        return (BAbsTime) get(nextStart);
    }

    public void setNextStart(BAbsTime v)
    {
        set(nextStart, v, null);
    }

    //Accessor for Next end
    public static final Property nextEnd = newProperty(259, BAbsTime.NULL, null);

    public BAbsTime getNextEnd()
    {
        return (BAbsTime) get(nextEnd);
    }

    public void setNextEnd(BAbsTime v)
    {
        set(nextEnd, v, null);
    }

    //Accessor for Next Duration
    public static final Property nextDuration = newProperty(259, BRelTime.DEFAULT, null);

    public BRelTime getNextDuration()
    {
        return (BRelTime) get(nextDuration);
    }

    public void setNextDuration(BRelTime v)
    {
        set(nextDuration, v, null);
    }

    //Override Schedule

    /**
     * Slot for the <code>overrideSchedule</code> property.
     *
     * @see #getOverrideSchedule
     * @see #setOverrideSchedule
     */
    public static final Property overrideSchedule =
            newProperty(256, makeOverrideSchedule(), null);

    /**
     * Get the <code>overrideSchedule</code> property.
     *
     * @see #overrideSchedule
     */

    public BBooleanSchedule getOverrideSchedule()
    {
        return (BBooleanSchedule) get(overrideSchedule);
    }

    /**
     * Set the <code>overrideSchedule</code> property.
     *
     * @see #overrideSchedule
     */

    public void setOverrideSchedule(BBooleanSchedule v)
    {
        set(overrideSchedule, v, null);
    }

    //Override In
    public static final Property overrideIn = newProperty(7, new BStatusBoolean(false), null);

    public BStatusBoolean getOverrideIn()
    {
        return (BStatusBoolean) get(overrideIn);
    }

    public void setOverrideIn(BStatusBoolean v)
    {
        set(overrideIn, v, null);
    }

    //Meter Summary
    public static final Property MeterSummary = newProperty(0,
            new BPxView(BOrd.make("module://kodarotenant/px/ScheduledNumericMeterSummary.px")), null);

    public BPxView getMeterSummary()
    {
        return (BPxView) get(MeterSummary);
    }

    public void setMeterSummary(BPxView v)
    {
        set(MeterSummary, v, null);
    }

    //Future Event List
    public static final Property FutureEventList = newProperty(0,
            new BPxView(BOrd.make("module://kodarotenant/px/FutureEvents.px")), null);

    public BPxView getFutureEventList()
    {
        return (BPxView) get(FutureEventList);
    }

    public void setFutureEventList(BPxView v)
    {
        set(FutureEventList, v, null);
    }

    //   Cancel Current Override

    /**
     * Slot for the <code>cancelCurrentOverride</code> action.
     * Cancel the currently active override if there is one.
     *
     * @see #cancelCurrentOverride
     */
    public static final Action cancelCurrentOverride = newAction(272, null);

    /**
     * Invoke the <code>cancelCurrentOverride</code> action.
     * Cancel the currently active override if there is one.
     *
     * @see #cancelCurrentOverride
     */
    public void cancelCurrentOverride()
    {
        invoke(cancelCurrentOverride, null, null);
    }


    //cancel override

    /**
     * Slot for the <code>cancelOverride</code> action.
     *
     * @see #cancelOverride(BString arg)
     */
    public static final Action cancelOverride = newAction(276, BString.DEFAULT, null);

    /**
     * Invoke the <code>cancelOverride</code> action.
     *
     * @see #cancelOverride
     */
    public void cancelOverride(BString arg)
    {
        invoke(cancelOverride, arg, null);
    }

    /**
     * Slot for the <code>checkSchedule</code> action.
     * Check the schedule to see if its output has changed and we need to update.
     *
     * @see #checkSchedule
     */
    public static final Action checkSchedule = newAction(276, null);

    /**
     * Invoke the <code>checkSchedule</code> action.
     * Check the schedule to see if its output has changed and we need to update.
     *
     * @see #checkSchedule
     */
    public void checkSchedule()
    {
        invoke(checkSchedule, null, null);
    }

    //Action override

    /**
     * Slot for the <code>override</code> action.
     * Apply the specified override event.
     *
     * @see #override
     */
    public static final Action override = newAction(272, new BOverrideEvent(), null);

    /**
     * Invoke the <code>override</code> action.
     * Apply the specified override event.
     *
     * @see #override
     */
    public void override(BOverrideEvent arg)
    {
        invoke(override, arg, null);
    }

    //Action Override Now

    /**
     * Slot for the <code>overrideNow</code> action.
     * Apply an override starting now for the given hours.
     *
     * @see #overrideNow
     */
    public static final Action overrideNow = newAction(272, BHours.DEFAULT, null);

    /**
     * Invoke the <code>overrideNow</code> action.
     * Apply an override starting now for the given hours.
     *
     * @see #overrideNow
     */
    public void overrideNow(BHours arg)
    {
        invoke(overrideNow, arg, null);
    }

    //Action Update

    /**
     * Slot for the <code>update</code> action.
     * Called when this component needs to update
     * its computed properties including runtime.
     *
     * @see #update
     */
    public static final Action update = newAction(276, null);

    /**
     * Invoke the <code>update</code> action.
     * Called when this component needs to update
     * its computed properties including runtime.
     *
     * @see #update
     */
    public void update()
    {
        invoke(update, null, null);
    }

    public Type getType() { return TYPE; }

    /**
     * Stubbed by the compiler to load the specified Type.
     *
     * @return Type for this Object.
     */
    public static final Type TYPE = Sys.loadType(BScheduledNumericMeter.class);

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

    /**
     * Called when a property has changed.
     */
    public void changed(Property p, Context cx)
    {
        // Only a running component reacts. During load or startup the overrideIn change is passed
        // to the superclass without forcing an update.
        if (isRunning())
        {
            //the override schedule output changed, so recheck the meter
            if (p == overrideIn)
                update();
        }
        super.changed(p, cx);
    }

    /**
     * Callback to cancel a specific override.
     */
    public void doCancelOverride(BString name)
    {
        // Names are escaped the same way doOverride and getOverride escape them, so the removal
        // finds the stored slot.
        String str = name.getString();
        str = SlotPath.escape(str);
        sch().getSpecialEvents().remove(str);
    }

    /**
     * Callback to cancel the current override.
     */
    public void doCancelCurrentOverride()
    {
        //end every override that is currently active
        for (BOverrideEvent e = getCurrentOverride(); e != null; e = getCurrentOverride())
        {
            // Ending the active event at now and executing the schedule makes it move to the next
            // source. The loop repeats while getCurrentOverride still finds one, so overlapping
            // overrides all end.
            e.setEnd(make(Clock.time()));
            sch().execute();
        }
    }

    /**
     * Callback to perform the checkSchedule.
     */
    public void doCheckSchedule()
    {
        //just check that last matches the current
        //schedule output, if not, then do an update
        BAbstractSchedule o = sch().getOutputSource(Clock.time());

        //last is only stored when the meter actually starts, so if
        //the output has moved on, the sources won't match and we update

        if (o != last)
        {
            //we have fired to a new output, so refresh our state
            update();
        }
        else
        {
            //keep the timer going until we flip
            BAbsTime next = sch().nextEvent(Clock.time().add(BRelTime.make(5000)));
            // The check runs again 5 seconds after the schedule's next event, so the schedule has
            // already changed its output when last is compared. Looking from now plus 5 seconds
            // skips an event that is firing at this moment.
            if (next != null && !next.isNull())
                Clock.schedule(this, next.add(BRelTime.make(5000)), checkSchedule, null);
        }
    }

    /**
     * Callback to add an override.
     */
    public void doOverride(BOverrideEvent event, Context cx)
    {
        // An event with a null start is dropped without being added or reported to the owner.
        if (event.getStart().isNull())
        {
            return;
        }

        //always convert start/end to local time
        event.setStart(make(event.getStart()));
        event.setEnd(make(event.getEnd()));

        //if the user is empty, then use the context
        String name = event.getUser();
        // An empty user is filled in from the context, and the username becomes the slot name.
        if (name.equals("") && cx != null)
        {
            name = cx.getUser().getUsername();
            event.setUser(name);
        }
        // With no user and no context the slot is named after this action.
        if (name.equals("")) name = override.getName();

        name = SlotPath.escape(name);

        // The trailing "?" is passed to addSpecialEvent, so several overrides from one user can
        // share a prefix. The slot that results is not known from this code.
        sch().addSpecialEvent(name + "?", event);
        getOwner().handleOverride(getTenant(), event, cx);
    }

////////////////////////////////////////////////////////////////
// Overrides
////////////////////////////////////////////////////////////////

    public void doPoll()
    {
        // getFutureEvents returns events sorted by start, so v[0] is the one that begins soonest.
        BOverrideEvent[] v = getFutureEvents();
        if (v != null && v.length > 0)
        {
            //the earliest future event is reported as next
            BOverrideEvent e = v[0];
            setHasNext(true);
            setNextUser(e.getUser());
            setNextStart(e.getStart());
            setNextEnd(e.getEnd());
            // A delta from start to end gives a positive duration, e.g. 10:00 to 12:00 is 2 hours.
            setNextDuration(e.getStart().delta(e.getEnd()));
        }
        else
        {
            setHasNext(false);
        }
        super.doPoll();
    }

    /**
     * Callback to perform a quick override starting immediately.
     */
    public void doOverrideNow(BHours hours, Context cx)
    {
        // Zero hours is ignored, so no zero-length event ever reaches the schedule.
        if (hours.getHours() == 0)
        {
            return;
        }

        //construct override event
        BOverrideEvent e = new BOverrideEvent();
        // Start and end are converted to local time, as doOverride does, so all special events
        // share one time zone.
        BAbsTime now = make(Clock.time());
        e.setStart(now);
        e.setEnd(make(now.add(BRelTime.make(hours.getMillis()))));
        if (cx != null) e.setUser(cx.getUser().getUsername());

        //add it under the user's slot name, or, with no context, after the override action
        sch().addSpecialEvent((cx == null ? override.getName() : cx.getUser().getName()) + '?', e);
        getOwner().handleOverride(getTenant(), e, cx);
    }

////////////////////////////////////////////////////////////////
// Public API
////////////////////////////////////////////////////////////////

    /**
     * Get the current override if any or null.
     */
    public BOverrideEvent getCurrentOverride()
    {
        //check if there is an override now
        BObject o = sch().getOutputSource(Clock.time());
        // Only an override event counts. A weekly or default output gives null.
        if (o instanceof BOverrideEvent)
            return (BOverrideEvent) o;
        else
            return null;
    }

    public BOverrideEvent[] getEvents(BMonth month, int year)
    {
        BOverrideEvent[] a =
                        sch().getSpecialEvents().getChildren(
                                        BOverrideEvent.class);
        int len = a.length;
        Vector v = new Vector(len);

        for (int i = 0; i < len; i++)
        {
            // Events are matched by the month and year of their end, not their start.
            if (a[i].getEnd().getYear() == year && a[i].getEnd().getMonth() == month)
            {
                v.addElement(a[i]);
            }
        }
        len = v.size();
        a = new BOverrideEvent[len];
        v.copyInto(a);
        sort(a);
        return a;
    }

    /**
     * Get the override events that have not ended yet,
     * sorted by start time.
     */
    public BOverrideEvent[] getFutureEvents()
    {
        BOverrideEvent[] a =
                        sch().getSpecialEvents().getChildren(
                                        BOverrideEvent.class);

        //filter by future
        int len = a.length;
        Vector v = new Vector(len);
        BAbsTime now = Clock.time();
        for (int i = 0; i < len; i++)
        {
            // An event counts as future until its end has passed, so the one in progress is
            // included.
            if (a[i].getEnd().isAfter(now))
            {
                v.addElement(a[i]);
            }
        }

        len = v.size();
        a = new BOverrideEvent[len];
        v.copyInto(a);

        sort(a);

        return a;
    }


    /**
     * Get an override by name.
     */
    public BOverrideEvent getOverride(String name)
    {
        name = SlotPath.escape(name);
        return (BOverrideEvent) sch().getSpecialEvents().get(name);
    }

////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

    public BIcon getIcon() { return badge; }

    public boolean getLogNoCostEvents() { return true; }

    /**
     * Start the override schedule.
     */
    public void started()
            throws Exception
    {
        super.started();
        // An existing link into overrideIn is kept. The default link from the schedule's out is
        // added only when nothing else drives it.
        if (!isLinkTarget(overrideIn))
            linkTo(getOverrideSchedule(), BBooleanSchedule.out, overrideIn);
    }

    protected boolean isMeterActive()
    {
        // A false override input stops the meter whatever the superclass would decide.
        if (getOverrideIn().getBoolean() == false)
            return false;
        return super.isMeterActive();
    }

    protected void setMeterStart()
    {
        //check if there is an override now
        BAbstractSchedule o = sch().getOutputSource(Clock.time());
        // last is compared by identity in doCheckSchedule to see whether the schedule output has
        // moved to another source.
        last = o;
        if (o instanceof BOverrideEvent)
        {
            BOverrideEvent e = (BOverrideEvent) o;
            setUser(e.getUser());
        }
        else
        {
            // With no override active, the user comes from the schedule's own output source.
            setUser(sch().getOutSource());
        }

        //schedule to check the schedule around the next event
        BAbsTime next = sch().nextEvent(Clock.time().add(BRelTime.make(5000)));
        if (next != null && !next.isNull())
            Clock.schedule(this, next.add(BRelTime.make(5000)), checkSchedule, null);

        // The user and last are set before super.setMeterStart so the start is recorded against
        // this source.
        super.setMeterStart();
    }

////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

    private BAbsTime make(BAbsTime t)
    {
        // Keeps the same instant in milliseconds and only changes the zone to local.
        return BAbsTime.make(t.getMillis(), BTimeZone.getLocal());
    }

    private static BBooleanSchedule makeOverrideSchedule()
    {
        BBooleanSchedule ret = new BBooleanSchedule();
        ret.setDefaultOutput(new BStatusBoolean(false, BStatus.ok));
        // Expired override events are removed by the schedule, so the lists above never hold old
        // ones for long.
        ret.setCleanupExpiredEvents(true);
        return ret;
    }

    private BBooleanSchedule sch()
    {
        return getOverrideSchedule();
    }

    /**
     * Sorts in place by start time, earliest first. Empty or null arrays are returned unchanged.
     * The swaps are quadratic, which only suits short lists.
     */
    private void sort(BOverrideEvent[] events)
    {
        if (events == null || events.length == 0) return;
        for (int i = events.length; --i >= 0; )
            for (int j = i; --j >= 0; )
                if (events[i].getStart().isBefore(events[j].getStart()))
                {
                    BOverrideEvent tmp = events[i];
                    events[i] = events[j];
                    events[j] = tmp;
                }
    }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

    static private BIcon badge = BIcon.make(icon, BIcon.std("badges/clock.png"));

    private BAbstractSchedule last = null;

}
