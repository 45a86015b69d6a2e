package com.galvito.tenant;

import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BDailySchedule;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Daily schedule entry that is effective from start (inclusive) to end (exclusive) and removes
 * itself from its parent once end has passed.
 */
public class BOverrideEvent
  extends BDailySchedule
{ 
  
  /**
   * Slot for the <code>start</code> property.
   */
  public static final Property start = newProperty(Flags.USER_DEFINED_1, BAbsTime.NULL, null);
  
  /**
   * Get the <code>start</code> property.
   */
  public BAbsTime getStart() { return (BAbsTime)get(start); }
  
  /**
   * Set the <code>start</code> property.
   */
  public void setStart(BAbsTime v) { set(start,v,null); }
  
  /**
   * Slot for the <code>end</code> property.
   */
  public static final Property end = newProperty(Flags.USER_DEFINED_1, BAbsTime.NULL, null);
  
  /**
   * Get the <code>end</code> property.
   */
  public BAbsTime getEnd() { return (BAbsTime)get(end); }
  
  /**
   * Set the <code>end</code> property.
   */
  public void setEnd(BAbsTime v) { set(end,v,null); }
  
  /**
   * Slot for the <code>user</code> property.
   */
  public static final Property user = newProperty(0, "", null);
  
  /**
   * Get the <code>user</code> property.
   */
  public String getUser() { return getString(user); }
  
  /**
   * Set the <code>user</code> property.
   */
  public void setUser(String v) { setString(user,v,null); }
  
  /**
   * Slot for the <code>effectiveValue</code> property.
   */
  public static final Property effectiveValue = newProperty(0, new BStatusBoolean(true), null);
  
  /**
   * Get the <code>effectiveValue</code> property.
   */
  public BStatusValue getEffectiveValue() { return (BStatusValue)get(effectiveValue); }
  
  /**
   * Set the <code>effectiveValue</code> property.
   */
  public void setEffectiveValue(BStatusValue v) { set(effectiveValue,v,null); }
  
  /**
   * @return the runtime type of the object.
   */
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOverrideEvent.class);
  
  
  /**
   * Formats end minus start as HH:MM, dropping seconds. Example: 90 minutes gives "01:30". Hours
   * above 99 print with more digits, and a zero or negative span gives "00:00".
   */
  public String duration() {
    long val = getEnd().getMillis() - getStart().getMillis();
    if(val <= 0) return "00:00";
    
    int hours = (int)(val/(60 * 60 * 1000));
    val = val % (60 * 60 * 1000);
    int mins = (int)(val/(60 * 1000));
    
    StringBuffer buf = new StringBuffer();
    
    if(hours < 10) buf.append('0');
    buf.append(hours);
    buf.append(':');
    if(mins < 10) buf.append('0');
    buf.append(mins);
    
    return buf.toString();
  }
  
  /**
   * Rounds any partial hour up. Example: 61 minutes gives 2, exactly 60 minutes gives 1, and a
   * zero or negative span gives 0.
   */
  public Integer durationInHours() {
    long val = getEnd().getMillis() - getStart().getMillis();
    int ret;
    if(val <= 0) return new Integer(0);
    
    ret = (int)(val/(60 * 60 * 1000));
    
    if(val % (60 * 60 * 1000) > 0) ret++;
    
    return new Integer(ret);
  }
      
////////////////////////////////////////////////////////////////
// BDailySchedule
////////////////////////////////////////////////////////////////    
  
  public BAbstractSchedule getDays()
  {// Remove this event once its end has passed
    // Removal happens only while running and at steady state, so an event that expired while the
    // station was down is not dropped during startup.
    if(getEnd().isBefore(Clock.time()) && isRunning() && Sys.atSteadyState()){
      getParent().asComponent().remove(this);
    }
    return this;
  }
    
  /**
   * Is the entry effective at the time.
   */
  public boolean isEffective(BAbsTime time)
  {
    if (getAlwaysEffective())  return true;
    BAbsTime start = getStart();
    // Start is inclusive and end is exclusive.
    if (time.equals(start) || time.isAfter(start)) {
      return time.isBefore(getEnd());
    }
    return false;
  }
  
  /**
   * Compute the next event time after the specified time.
   */
  @Override
  public BAbsTime nextEvent(BAbsTime time)
  {
    // Returns null once the time is at or past end, so there are no further transitions.
    if (time.isBefore(getStart()))  return getStart();
    else if (time.isBefore(getEnd()))   return getEnd();
    return null;
  } 
  
//////////////////////////////////////////////////////////////
// Misc
////////////////////////////////////////////////////////////////
  
  @Override
  public String toString(Context cx)
  { 
    return "" + getStart() + " - " + getEnd();
  }
  
}
