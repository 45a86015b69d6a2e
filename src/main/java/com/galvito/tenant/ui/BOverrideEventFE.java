/*
 * Edits a BOverrideEvent as a date plus a start and an end time of day, writing each change back
 * into the event. doLoadValue keeps the event and its context and calls makeFE. makeFE builds
 * three child field editors, links their modified and action events to the updateValue action, and
 * runs doUpdateValue once. doUpdateValue rebuilds the event's start and end from the three
 * editors, and doSaveValue runs it again before returning the same event object.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BOverrideEvent;
import com.galvito.tenant.util.WrapperException;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BOverrideEventFE extends BWbFieldEditor
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Action "updateValue"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>updateValue</code> Action.
     * 
     */
    public static final Action updateValue = newAction(0, null);

    /**
     * Invoke the <code>updateValue</code> Action.
     * 
     */
    public void updateValue() { invoke(updateValue, null, null); }

    ////////////////////////////////////////////////////////////////
    // Type
    ////////////////////////////////////////////////////////////////

    @Override
    public Type getType() { return TYPE; }

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    public static final Type TYPE = Sys.loadType(BOverrideEventFE.class);

    public void doUpdateValue()
    {
        try
        {
            // All three editors are read before the event is touched, so a failed read leaves both
            // start and end as they were.
            BAbsTime d = (BAbsTime)date.saveValue(cx);
            BTime s = (BTime)start.saveValue(cx);
            BTime e = (BTime)end.saveValue(cx);
            event.setStart(BAbsTime.make(d, s));
            // An end time not after the start is put on the next day. For example, start 22:00 and
            // end 02:00 give an end on the following date, and equal times give a 24 hour event.
            if (e.compareTo(s) > 0)
                event.setEnd(BAbsTime.make(d, e));
            else
                event.setEnd(BAbsTime.make(d.nextDay(), e));
            // The user is recorded only when there is a context that carries one.
            if (cx != null && cx.getUser() != null)
                event.setUser(cx.getUser().getUsername());
            // Every update, including the one made when the editor is built, marks the event as in
            // effect with a true status.
            event.setEffectiveValue(new BStatusBoolean(true));
        }
        catch (Exception x)
        {
            // doUpdateValue declares no checked exceptions, so failures from the child editors
            // leave it wrapped in WrapperException.
            throw new WrapperException(x);
        }
    }

    protected void doLoadValue(BObject value, Context cx) throws Exception
    {
        this.cx = cx;
        event = (BOverrideEvent)value;
        makeFE();
        // Flags the editor as modified right at load time, before any user edit.
        setModified();
    }

    protected BObject doSaveValue(BObject value, Context cx) throws Exception
    {
        doUpdateValue();
        return event;
    }

    private void makeFE()
    {
        BFlowPane fp = new BFlowPane();
        BAbsTime dt = event.getStart();
        // The facets given to makeFor pick the editor. The fuller dateFacets and timeFacets passed
        // to loadValue also hide the time zone.
        date = BWbFieldEditor.makeFor(dt, BFacets.make("showTime", BBoolean.FALSE));
        start = BWbFieldEditor.makeFor(BTime.make(dt), BFacets.make("showSeconds", BBoolean.FALSE));
        end = BWbFieldEditor.makeFor(BTime.make(dt), BFacets.make("showSeconds", BBoolean.FALSE));
        date.loadValue(dt, dateFacets);
        start.loadValue(BTime.make(dt), timeFacets);
        // Only the end's time of day is shown. Its date always comes from the shared date editor
        // when the event is rebuilt.
        end.loadValue(BTime.make(event.getEnd()), timeFacets);
        fp.add("date", date);
        fp.add("startlabel", new BLabel("     Start"));
        fp.add("start", start);
        fp.add("endlabel", new BLabel("     End"));
        fp.add("end", end);
        fp.add("space", new BLabel("     "));
        // Each child is linked on both pluginModified and actionPerformed, so either a
        // modification or an action on any of the three writes the edit into the event.
        linkTo(date, pluginModified, updateValue);
        linkTo(date, actionPerformed, updateValue);
        linkTo(start, pluginModified, updateValue);
        linkTo(start, actionPerformed, updateValue);
        linkTo(end, pluginModified, updateValue);
        linkTo(end, actionPerformed, updateValue);
        setContent(fp);
        // Running once here rebuilds the event's end from its start date before the user edits
        // anything. An end whose time of day is not after the start moves to the day after the
        // start.
        doUpdateValue();
    }

    Context cx;
    BOverrideEvent event;
    BWbFieldEditor date;
    BWbFieldEditor start;
    BWbFieldEditor end;
    /**
     * The static block below adds showTimeZone false to these facets, and likewise to timeFacets.
     */
    static BFacets dateFacets = BFacets.make("showTime", BBoolean.FALSE);
    static {dateFacets = BFacets.make(dateFacets, "showTimeZone", BBoolean.FALSE);}
    static BFacets timeFacets = BFacets.make("showSeconds", BBoolean.FALSE);
    static {timeFacets = BFacets.make(timeFacets, "showTimeZone", BBoolean.FALSE);}
}
