/*
 * Numeric counterpart of BRatedScheduledBooleanMeter, extending BScheduledNumericMeter with a
 * numeric rate schedule. When the component starts, the schedule's out slot is linked to the
 * inherited rateIn, provided rateIn is not already a link target. It also supplies its own
 * description, summary view and configuration view defaults, and reuses the configuration px file
 * of BRatedNumericMeter.
 */
package com.galvito.tenant;

import javax.baja.agent.BPxView;
import javax.baja.naming.BOrd;
import javax.baja.schedule.BNumericSchedule;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRatedScheduledNumericMeter
  extends BScheduledNumericMeter
{
  
  public static final Property description = newProperty(257,"Numeric Meter with Rate and Override Schedules",null);
  @Override
  public String getDescription() { return getString(description); }
  @Override
  public void setDescription(String v) { setString(description, v, null); }
  
  public static final Property rateSchedule = newProperty(256, makeRateSchedule(), null);
  public BNumericSchedule getRateSchedule() { return (BNumericSchedule)get(rateSchedule); }
  public void setRateSchedule(BNumericSchedule v) { set(rateSchedule, v, null); }
  
  public static final Property MeterSummary = newProperty(0, new BPxView(BOrd.make("module://kodarotenant/px/ScheduledNumericMeterSummary.px")), null);
  @Override
  public BPxView getMeterSummary() { return (BPxView)get(MeterSummary); }
  @Override
  public void setMeterSummary(BPxView v) { set(MeterSummary, v, null); }
  
  public static final Property MeterConfig = newProperty(0, new BPxView(BOrd.make("module://kodarotenant/px/RatedNumericMeterConfig.px")), null);
  @Override
  public BPxView getMeterConfig() { return (BPxView)get(MeterConfig); }
  @Override
  public void setMeterConfig(BPxView v) { set(MeterConfig, v, null); }
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRatedScheduledNumericMeter.class);
  
  // Overrides
  @Override
  public void started() throws Exception {
    // Linking happens after base startup, and the isLinkTarget guard means repeated starts leave a
    // single link and any existing link to rateIn stays untouched.
    super.started();
    // Link the rate schedule output to the rate input unless already linked
    if( !isLinkTarget(rateIn)) {
      linkTo(getRateSchedule(), BNumericSchedule.out, rateIn);
    }  
  }
  
}
