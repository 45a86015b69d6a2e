/*
 * Accumulates into out the hours during which a boolean input is on. While in is on, a clock
 * ticket invokes execute every 30 seconds. Each run adds the time since lastOn to out, then sets
 * lastOn to now if in is still on or clears it if not. Counting begins only once the station
 * reaches steady state, and stopping takes a final reading and cancels the ticket.
 */
package com.galvito.tenant.util;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRuntimeHours extends BComponent
{
  public BStatusNumeric getOut() { return (BStatusNumeric)get(this.out); }
  public void setOut(BStatusNumeric v) { set(this.out, v, null); } 
  public static final Property out = newProperty(9, new BStatusNumeric(0.0D), null);

  public BStatusBoolean getIn() { return (BStatusBoolean)get(this.in); }
  public void setIn(BStatusBoolean v) { set(this.in, v, null); } 
  public static final Property in = newProperty(10, new BStatusBoolean(false), null);

  public BFacets getFacets() { return (BFacets)get(this.facets); }
  public void setFacets(BFacets v) { set(this.facets, v, null); } 
  public static final Property facets = newProperty(0, BFacets.NULL, null);

  public BAbsTime getLastOn() { return (BAbsTime)get(this.lastOn); }
  public void setLastOn(BAbsTime v) { set(this.lastOn, v, null); } 
  public static final Property lastOn = newProperty(6, BAbsTime.NULL, null);

  public void execute() { invoke(execute, null, null); }
  public static final Action execute = newAction(0, null);
  public void reset() { invoke(reset, null, null); }
  public static final Action reset = newAction(0, null);

  public Type getType() { return TYPE; } 
  public static final Type TYPE = Sys.loadType(BRuntimeHours.class);

  /**
   * Marks the component steady and takes the first reading, which also starts the periodic ticket
   * if in is on.
   */
  public void atSteadyState() {
	this.steady = true;
    inputChanged();
  }

  public void changed(Property p, Context cx)
  {
	if ((p == in) && (this.steady)) {
	  inputChanged(); }
	super.changed(p, cx);
  }

  public void doExecute() {
	// Before steady state, execute does nothing, so time before that point is never counted.
	if (!this.steady) return;

	BAbsTime now = Clock.time();
	BAbsTime last = getLastOn();
	if (!last.isNull())
    {
	  double millis = now.getMillis() - last.getMillis();
      // Only gaps greater than 0 and shorter than one hour are added; a gap of an hour or more is
      // dropped whole. Example: a lastOn 30000 ms ago adds 30000 / 3600000, about 0.00833 hours,
      // to out.
      if ((millis > 0.0D) && (millis < millisHour))
      {
        double current = getOut().getValue();
        current += millis / millisHour;
        setOut(new BStatusNumeric(current));
      }
    }
    // lastOn marks the start of the next interval only while in is on, so time spent off is never
    // counted.
    if (isOn())
      setLastOn(now);
    else
      setLastOn(BAbsTime.NULL);
  }
  
  /**
   * Zeroes the total and clears lastOn, then reads in again so that an on input starts a new
   * interval and a new ticket.
   */
  public void doReset()
  {
    setLastOn(BAbsTime.NULL);
    setOut(new BStatusNumeric(0.0D));
    inputChanged();
  }

  private static BIcon icon = BIcon.std("clock.png");
  public BIcon getIcon() { return icon; } 

  public BFacets getSlotFacets(Slot slot)
  {
    if ((slot == in) || (slot == out)) {
      return getFacets();
    }
    return super.getSlotFacets(slot);
  }

  public void started()
    throws Exception
  {
    this.steady = false;
    super.started();
    // If the station is already at steady state, atSteadyState is called here so that counting
    // starts at once.
    if (Sys.atSteadyState())
      atSteadyState();
  }

  public void stopped()
    throws Exception
  {
    // execute is invoked while steady is still true, so the final interval is recorded before
    // steady and lastOn are cleared for a later restart.
    execute();
    this.steady = false;
    setLastOn(BAbsTime.NULL);
    if (this.ticket != null) {
      this.ticket.cancel();
    }
    super.stopped();
  }

  /**
   * Time up to this change is recorded first, then any existing ticket is replaced; a new
   * 30-second ticket is scheduled only when in is on.
   */
  private void inputChanged()
  {
    execute();
    if (this.ticket != null) {
      this.ticket.cancel();
      this.ticket = null;
    }
    if (isOn())
      this.ticket = Clock.schedulePeriodically(this, 
        BRelTime.make(30000L), execute, null);
  }

  /**
   * A non-valid input status counts as off, whatever its boolean value.
   */
  private boolean isOn()
  {
    BStatusBoolean bool = getIn();
    if (!bool.getStatus().isValid()) {
      return false;
    }
    return bool.getBoolean();
  }

  private static double millisHour = 3600000.0D;

  private boolean steady = false;
  private Clock.Ticket ticket;
}
