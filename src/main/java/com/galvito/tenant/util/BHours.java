package com.galvito.tenant.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BHours is a value class for representing whole hours.
 *
 */
public final class BHours
  extends BSimple
{

  /**
   * Factory function to create an instance using an int value.
   */
  public static BHours make(int value)
  {
    return new BHours(value);
  }

  /**
   * Factory function to create an instance using a string value.
   */
  public static BHours make(String value)
  {
    return make(Integer.parseInt(value));
  }

  /**
   * Private constructor which sets the value
   * 
   * @param value the int value
   */
  private BHours(int value)
  {
    this.value = value;
  }
  
  public BObject decode(DataInput in)
    throws IOException
  {
    return make(in.readInt());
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
      throw new IOException("Invalid integer: " + s);
    }
  }


  public void encode(DataOutput out) throws IOException
  {
    out.writeInt(value);
  }

  @Override
  public String encodeToString()
    throws IOException
  {
    return String.valueOf(value);
  }


  /**
   * hashCode is not overridden alongside equals.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof BHours)
      return ((BHours)obj).value == value;
    return false;
  }  
  
  public int getHours() { return value; }
  
  /**
   * The long literal makes the multiply run in long arithmetic, so large hour counts do not
   * overflow int: 3 hours gives 10800000 ms.
   */
  public long getMillis() { return value * 3600000L; }
  
  public static String toString(int value, Context cx)
  {
    return Integer.toString(value);
  }

  public static final BHours DEFAULT = new BHours(1);

  public Type getType() {
	  return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BHours.class);

  private int value;
}
