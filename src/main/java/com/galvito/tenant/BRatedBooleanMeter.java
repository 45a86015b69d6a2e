/*
 * Extends BBooleanMeter with its own numeric rate schedule and, once started, wires that
 * schedule's output to the inherited rateIn slot so the rate input follows the schedule. It also
 * replaces the description default and the configuration view.
 */
package com.galvito.tenant;

import javax.baja.agent.BPxView;
import javax.baja.naming.BOrd;
import javax.baja.schedule.BNumericSchedule;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRatedBooleanMeter
  extends BBooleanMeter
{
  
  public static final Property description = newProperty(257,"Boolean Meter with Rate Schedule",null);
  @Override
  public String getDescription() { return getString(description); }
  @Override
  public void setDescription(String v) { setString(description, v, null); }
  
  public static final Property rateSchedule = newProperty(256, makeRateSchedule(), null);
  public BNumericSchedule getRateSchedule() { return (BNumericSchedule)get(rateSchedule); }
  public void setRateSchedule(BNumericSchedule v) { set(rateSchedule, v, null); }
  
  public static final Property MeterConfig = newProperty(0, new BPxView(BOrd.make("module://kodarotenant/px/RatedBooleanMeterConfig.px")), null);
  @Override
  public BPxView getMeterConfig() { return (BPxView)get(MeterConfig); }
  @Override
  public void setMeterConfig(BPxView v) { set(MeterConfig, v, null); }
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRatedBooleanMeter.class);
  
  // Overrides
  @Override
  public void started() throws Exception {
    // Base startup runs first, and the link is added afterward only if rateIn has no incoming
    // link, so a restart does not add a second link and any existing link to rateIn is left in
    // place.
    super.started();
    // Link the rate schedule output to the rate input unless already linked
    if( !isLinkTarget(rateIn)) {
      linkTo(getRateSchedule(), BNumericSchedule.out, rateIn);
    }  
  }
  
}
