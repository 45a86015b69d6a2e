package com.galvito.tenant.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDateTime stores a date and time value.
 *
 */
public final class BDateTime
  extends BSimple
{

  /**
   * Factory function to create an instance using an abstime.
   */
  public static BDateTime make(BAbsTime t)
  {
    // Only the epoch milliseconds are kept; the time zone of t is dropped.
    return new BDateTime(t.getMillis());
  }
  
  /**
   * Factory function to create an instance using a year, month and day
   */
  public static BDateTime make(int year, BMonth month, int day)
  {
    BAbsTime t = BAbsTime.make(year,month,day);
    return new BDateTime(t.getMillis());
  }
  
  /**
   * Factory function to create an instance using a long epoch value.
   */
  public static BDateTime make(long value)
  {
    return new BDateTime(value);
  }

  /**
   * Factory function to create an instance using a string value.
   */
  public static BDateTime make(String value)
  {
    // A non-numeric string throws NumberFormatException; decodeFromString turns it into an
    // IOException.
    return make(Long.parseLong(value));
  }

  /**
   * Private constructor which sets the long value
   * 
   * @param value the long epoch value
   */
  private BDateTime(long value)
  {
    this.value = value;
  }
  
  /**
   * Get the long epoch value
   */
  public long getLong() { return value; }
  
  /**
   * Compare this value with another BDateTime or BNumber long value
   */
  public long compareTo(Object obj)
  {
    long thisValue = this.value;
    long otherValue = (obj instanceof BDateTime) ? ((BDateTime)obj).value : ((BNumber)obj).getLong();
    if (thisValue == otherValue) return 0L;
    if (thisValue < otherValue) return -1L; else return 1L;
  }
  

  public BObject decode(DataInput in)
    throws IOException
  {
    return make(in.readLong());
  }

  @Override
  public BObject decodeFromString(String s)
    throws IOException
  {
    try
    {
      return make(s);
    }
    catch (RuntimeException e)
    {
      throw new IOException("Invalid number: " + s);
    }
  }


  public void encode(DataOutput out)
    throws IOException
  {
    out.writeLong(value);
  }


  @Override
  public String encodeToString()
    throws IOException
  {
    return String.valueOf(value);
  }


  @Override
  public int hashCode() { return (int) value; }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof BDateTime)
      return ((BDateTime)obj).value == value;
    return false;
  }
  
  public BAbsTime toAbsTime() {
	  return BAbsTime.make(value);
  }

  /**
   * Shows only day, short month and year, for example "5 Mar 2020"; the time of day is not shown,
   * and the date follows the zone BAbsTime.make(long) uses.
   */
  @Override
  public String toString(Context cx) {
	  StringBuffer buf = new StringBuffer();
	  
	  BAbsTime t = this.toAbsTime();
	  buf.append(t.getDay()).append(' ');
	  buf.append(t.getMonth().getShortDisplayTag(cx)).append(' ');
	  buf.append(t.getYear());

	  return buf.toString();
  }
  

  /**
   * Writes the raw epoch number, not a formatted date.
   */
  public static String toString(long value, Context cx)
  {
    return Long.toString(value);
  }


  /**
   * One millisecond after the epoch.
   */
  public static final BDateTime DEFAULT = new BDateTime(1L);

  public Type getType() {
	  return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BDateTime.class);

  private long value;
}
