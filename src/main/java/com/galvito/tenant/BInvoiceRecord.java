package com.galvito.tenant;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.history.BHistoryRecord;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BInvoiceRecord stores energy values for a single billing 
 * interval.
 *
 */
public class BInvoiceRecord
  extends BHistoryRecord
{

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  /*-
  class InvoiceRecord
  {
    properties
    {
      meter: String
        default {[""]}

      quantity: double 
        default{[0.0]}
        precision{[5]}

      rate: double 
        default{[0.0]}
        precision{[5]}

      start: BAbsTime 
        default{[BAbsTime.NULL]}

      user: String 
        default {[""]}
    }
  }
  -*/


////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////
  
  /**
  * Slot for the *meter* property.
  * The meter that the cost occured on
  */
  public static final Property meter = newProperty(0, "", null);
  
  /**
  * Get the {@code meter} property.
  * The meter that the cost occured on
  * @see com.galvito.tenant.BInvoiceRecord#meter
  */
  public String getMeter() { return getString(meter); }
  
  /**
  * Set the {@code meter} property.
  * The meter that the cost occured on
  * @see com.galvito.tenant.BInvoiceRecord#meter
  */
  public void setMeter(String v) { setString(meter, v, null); }
  
  /**
  * Slot for the *quantity* property.
  * The quantity of energy used
  */
  public static final Property quantity = newProperty(0, 0.0, BFacets.make("precision", BDouble.make(5.0)));
  
  /**
  * Get the {@code quantity} property.
  * The quantity of energy used
  * @see com.galvito.tenant.BInvoiceRecord#quantity
  */
  public double getQuantity() { return getDouble(quantity); }
  
  /**
  * Set the {@code quantity} property.
  * The quantity of energy used
  * @see com.galvito.tenant.BInvoiceRecord#quantity
  */
  public void setQuantity(double v) { setDouble(quantity, v, null); }
  
  /**
  * Slot for the *rate* property.
  * The cost per a unit of energy
  */
  public static final Property rate = newProperty(0, 0.0, BFacets.make("precision", BDouble.make(5.0)));
  
  /**
  * Get the {@code rate} property.
  * The cost per a unit of energy
  * @see com.galvito.tenant.BInvoiceRecord#rate
  */
  public double getRate() { return getDouble(rate); }
  
  /**
  * Set the {@code rate} property.
  * The cost per a unit of energy
  * @see com.galvito.tenant.BInvoiceRecord#rate
  */
  public void setRate(double v) { setDouble(rate, v, null); }
  
  /**
  * Slot for the *start* property.
  * The start time and date for the cost period
  */
  public static final Property start = newProperty(0, BAbsTime.NULL, null);
  
  /**
  * Get the {@code start} property.
  * The start time and date for the cost period
  * @see com.galvito.tenant.BInvoiceRecord#start
  */
  public BAbsTime getStart() { return (BAbsTime)get(start); }
  
  /**
  * Set the {@code start} property.
  * The start time and date for the cost period
  * @see com.galvito.tenant.BInvoiceRecord#start
  */
  public void setStart(BAbsTime v) { set(start, v, null); }
  
  /**
  * Slot for the *user* property.
  * The ux of the user who owns the meter
  */
  public static final Property user = newProperty(0, "", null);
  
  /**
  * Get the {@code user} property.
  * The ux of the user who owns the meter
  * @see com.galvito.tenant.BInvoiceRecord#user
  */
  public String getUser() { return getString(user); }
  
  /**
  * Set the {@code user} property.
  * The ux of the user who owns the meter
  * @see com.galvito.tenant.BInvoiceRecord#user
  */
  public void setUser(String v) { setString(user, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  /**
   * Resolved once when the class loads; getType returns this shared instance for every record.
   */
  public static final Type TYPE = Sys.loadType(BInvoiceRecord.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /** Get the charges for this record */
  public double getCharges() 
  { 
	  // Rate times quantity in the stored units, so a rate of 0.25 over 40.0 units gives 10.0.
	  double ret = getRate()*getQuantity();
	  // A NaN product is reported as zero, so totals summed over records are not poisoned by one
	  // bad value; infinities still pass through.
	  if (Double.isNaN(ret))
		  return 0.0;
	  else
		  return ret;
  }
  
  /** Get the duration of this record. */
  public BRelTime getDuration()
  { 
    // The duration runs from start to the record timestamp, so it is only meaningful once both
    // have been set; with start still at BAbsTime.NULL the result is not an interval length.
    return getStart().delta(getEnd()); 
  }

  /** Get the end date of this record. */
  public BAbsTime getEnd()
  { 
	// The end of the billing interval is the history record timestamp, so the two cannot differ.
	return getTimestamp();
  }

  /** Get the rate as displayable String using the rate
    * record slot facets.
    */
  public String getRateString()
  {
    // Formats with the slot facets, so the precision of 5 declared on rate applies to the text.
    return get(rate).toString(getSlotFacets(rate));
  }

  /**
   * Get the quantity as a displayable String using the consumption
   * record slot facets.
   */
  public String getQuantityString()
  {
    // Formats with the slot facets, so the precision of 5 declared on quantity applies to the
    // text.
    return get(quantity).toString(getSlotFacets(quantity));
  }

  /**
   * Records carry variable-length UTF strings, so no fixed byte size can be declared.
   */
  public boolean isFixedSize() { return false; }

  /**
   * Moving the end moves the history timestamp, which also changes where the record sorts in its
   * history.
   */
  public void setEnd(BAbsTime t) { setTimestamp(t); }
   

////////////////////////////////////////////////////////////////
// IO
////////////////////////////////////////////////////////////////

 protected final void doRead(DataInput in)
   throws IOException
 {
   // Fields are read in exactly the order doWrite emits them: quantity, rate, start, user, meter;
   // reordering either method alone corrupts every stored record.
   setQuantity(in.readDouble());
   setRate(in.readDouble());
   // Start is decoded through BAbsTime's own binary form, matching encode in doWrite.
   setStart((BAbsTime)BAbsTime.DEFAULT.decode(in));
   setUser(in.readUTF());
   setMeter(in.readUTF());
 }  
  
 /**
  * Any change to this layout must be mirrored in doRead, since existing stored records keep the
  * old layout.
  */
 protected final void doWrite(DataOutput out)
   throws IOException
 {
   out.writeDouble(getQuantity());
   out.writeDouble(getRate());
   getStart().encode(out);
   out.writeUTF(getUser());
   out.writeUTF(getMeter());
 }

}
