/*
 * Variant of BRatedScheduledBooleanMeter whose meterIn defaults to true with ok status, so with
 * nothing linked to it the input reads as on and valid.
 */
package com.galvito.tenant;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRatedScheduledMeter
  extends BRatedScheduledBooleanMeter
{

  /**
   * Redeclares meterIn with a different default and flags while keeping the BStatusBoolean type,
   * and overrides the inherited accessors to use it.
   */
  public static final Property meterIn = newProperty(6, new BStatusBoolean(true, BStatus.ok), null);
  @Override
  public BStatusBoolean getMeterIn() { return (BStatusBoolean)get(meterIn); }
  @Override
  public void setMeterIn(BStatusBoolean v) { set(meterIn, v, null); }
  
  public static final Property description = newProperty(257,"Scheduled Meter",null);
  @Override
  public String getDescription() { return getString(description); }
  @Override
  public void setDescription(String v) { setString(description, v, null); }
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRatedScheduledMeter.class);
  
}
