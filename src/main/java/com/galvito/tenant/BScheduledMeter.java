/*
 * Redeclares the inherited meter input and description properties with new defaults, keeping all
 * scheduling and override behaviour from the parent.
 */
package com.galvito.tenant;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BScheduledMeter extends BScheduledBooleanMeter {
@Override
public BStatusBoolean getMeterIn()
{
	return (BStatusBoolean)get(meterIn);
}
@Override
public void setMeterIn(BStatusBoolean v)
{
	set(meterIn, v, null);
}
/**
 * Defaults to true with ok status; the inherited isMeterActive still returns false whenever
 * overrideIn is false.
 */
public static final Property meterIn = newProperty(6, new BStatusBoolean(true, BStatus.ok), null);

@Override
public String getDescription()
{
	return getString(description);
}
@Override
public void setDescription(String v)
{
	setString(description, v, null);
}
/**
 * Hides the parent's description field, so the accessors above read and write this slot, which
 * defaults to Scheduled Meter.
 */
public static final Property description = newProperty(257, "Scheduled Meter", null);
@Override
public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BScheduledMeter.class);

}
