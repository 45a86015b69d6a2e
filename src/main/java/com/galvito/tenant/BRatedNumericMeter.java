/*
 * Adds a numeric rate schedule to BNumericMeter and links its output into the inherited rateIn
 * slot at startup, unless rateIn is already a link target. It also redeclares simpleDailyMeter and
 * replaces the description default and the configuration view.
 */
package com.galvito.tenant;

import javax.baja.agent.BPxView;
import javax.baja.naming.BOrd;
import javax.baja.schedule.BNumericSchedule;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRatedNumericMeter
  extends BNumericMeter
{
  /**
   * Redeclared with its own flags and no accessors, so the inherited getSimpleDailyMeter and
   * setSimpleDailyMeter still refer to the BNumericMeter.simpleDailyMeter field.
   */
  public static final Property simpleDailyMeter = newProperty(260,false,null);
     
  public static final Property description = newProperty(257,"Numeric Meter with Rate Schedule",null);
  @Override
  public String getDescription() { return getString(description); }
  @Override
  public void setDescription(String v) { setString(description, v, null); }
  
  public static final Property rateSchedule = newProperty(256, makeRateSchedule(), null);
  public BNumericSchedule getRateSchedule() { return (BNumericSchedule)get(rateSchedule); }
  public void setRateSchedule(BNumericSchedule v) { set(rateSchedule, v, null); }
  
  public static final Property MeterConfig = newProperty(0, new BPxView(BOrd.make("module://kodarotenant/px/RatedNumericMeterConfig.px")), null);
  @Override
  public BPxView getMeterConfig() { return (BPxView)get(MeterConfig); }
  @Override
  public void setMeterConfig(BPxView v) { set(MeterConfig, v, null); }
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRatedNumericMeter.class);
  
  // Overrides
  @Override
  public void started() throws Exception {
    // super.started() runs before the link check so base startup finishes first, and the
    // isLinkTarget test keeps restarts from adding duplicate links.
    super.started();
    // Link the rate schedule output to the rate input unless already linked
    if( !isLinkTarget(rateIn)) {
      linkTo(getRateSchedule(), BNumericSchedule.out, rateIn);
    }  
  }
  
}
