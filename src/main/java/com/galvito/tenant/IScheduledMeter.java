/*
 * Declares what a meter driven by an override schedule offers to callers: access to itself as a
 * component and as a meter, costing an override event, and creating, finding, listing and
 * cancelling override events.
 */
package com.galvito.tenant;

import com.galvito.tenant.util.BHours;

import javax.baja.agent.BPxView;
import javax.baja.schedule.BBooleanSchedule;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Context;

public interface IScheduledMeter
{
    BComponent asComponent();

    BMeter asMeter();

    double calculateCost(BOverrideEvent override);

    void cancelCurrentOverride();

    void cancelOverride(BString id);

    BOverrideEvent[] getFutureEvents();

    BPxView getFutureEventList();

    BOverrideEvent getOverride(String id);

    BBooleanSchedule getOverrideSchedule();

    void doOverride(BOverrideEvent event, Context cx);

    void doOverrideNow(BHours hours, Context cx);
}
