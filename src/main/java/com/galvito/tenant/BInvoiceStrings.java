package com.galvito.tenant;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BInvoiceStrings holds the values of a {@link BInvoiceRecord}
 * formatted as display strings.
 *
 */
public class BInvoiceStrings
  extends BComponent
{

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  /*-
  class InvoiceStrings
  {
    properties
    {
      meter: String
        default {[""]}
        
      user: String
        default {[""]}
        
      start: String
        default {[""]}
        
      end: String
        default {[""]}
        
      quantity: String 
        default{[""]}
        
      rate: String 
        default{[""]}
        
      cost: String 
        default{[""]}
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
  * @see com.galvito.tenant.BInvoiceStrings#meter
  */
  public String getMeter() { return getString(meter); }
  
  /**
  * Set the {@code meter} property.
  * The meter that the cost occured on
  * @see com.galvito.tenant.BInvoiceStrings#meter
  */
  public void setMeter(String v) { setString(meter, v, null); }
  
  /**
  * Slot for the {@code user} property.
  * The ux of the user who owns the meter
  */
  public static final Property user = newProperty(0, "", null);
  public String getUser() { return getString(user); }
  
  public void setUser(String v) { setString(user, v, null); }
  
  /**
  * Slot for the {@code start} property.
  * The start time and date for the cost period
  */
  public static final Property start = newProperty(0, "", null);
  
  /**
  * Get the {@code start} property.
  * The start time and date for the cost period
  * @see com.galvito.tenant.BInvoiceStrings#start
  */
  public String getStart() { return getString(start); }
  
  /**
  * Set the {@code start} property.
  * The start time and date for the cost period
  * @see com.galvito.tenant.BInvoiceStrings#start
  */
  public void setStart(String v) { setString(start, v, null); }
  
  /**
  * Slot for the {@code end} property.
  * The end time and date for the cost period
  */
  public static final Property end = newProperty(0, "", null);
  
  /**
  * Get the {@code end} property.
  * The end time and date for the cost period
  * @see com.galvito.tenant.BInvoiceStrings#end
  */
  public String getEnd() { return getString(end); }
  
  /**
  * Set the {@code end} property.
  * The end time and date for the cost period
  * @see com.galvito.tenant.BInvoiceStrings#end
  */
  public void setEnd(String v) { setString(end, v, null); }
  
  /**
  * Slot for the *quantity* property.
  * The quantity of energy used
  */
  public static final Property quantity = newProperty(0, "", null);
  
  /**
  * Get the {@code quantity} property.
  * The quantity of energy used
  * @see com.galvito.tenant.BInvoiceStrings#quantity
  */
  public String getQuantity() { return getString(quantity); }
  
  /**
  * Set the {@code quantity} property.
  * The quantity of energy used
  * @see com.galvito.tenant.BInvoiceStrings#quantity
  */
  public void setQuantity(String v) { setString(quantity, v, null); }
  
  /**
  * Slot for the *rate* property.
  * The cost per a unit of energy
  */
  public static final Property rate = newProperty(0, "", null);
  
  /**
  * Get the {@code rate} property.
  * The cost per a unit of energy
  * @see com.galvito.tenant.BInvoiceStrings#rate
  */
  public String getRate() { return getString(rate); }
  
  /**
  * Set the {@code rate} property.
  * The cost per a unit of energy
  * @see com.galvito.tenant.BInvoiceStrings#rate
  */
  public void setRate(String v) { setString(rate, v, null); }
  
  /**
  * Slot for the *cost* property.
  * The total cost for the period
  */
  public static final Property cost = newProperty(0, "", null);
  
  /**
  * Get the {@code cost} property.
  * The total cost for the period
  * @see com.galvito.tenant.BInvoiceStrings#cost
  */
  public String getCost() { return getString(cost); }
  
  /**
  * Set the {@code cost} property.
  * The total cost for the period
  * @see com.galvito.tenant.BInvoiceStrings#cost
  */
  public void setCost(String v) { setString(cost, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  /**
   * Resolved once when the class loads; getType returns this shared instance.
   */
  public static final Type TYPE = Sys.loadType(BInvoiceStrings.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////
  public BInvoiceStrings()
  {
  }
  
  /**
   * Builds a display snapshot of one record; later changes to the record are not reflected.
   */
  public BInvoiceStrings(BInvoiceRecord rec)
  {
	setMeter(rec.getMeter());
	// The format uses a 12 hour clock with AM/PM and a two digit year, and formats in the JVM
	// default time zone.
	SimpleDateFormat dt = getFormat();
	// A start of BAbsTime.NULL is still formatted as a date rather than left blank. The shared
	// formatter is used by one thread at a time.
	synchronized (dt)
	{
	  setStart(dt.format(new Date(rec.getStart().getMillis())));
	  setEnd(dt.format(new Date(rec.getEnd().getMillis())));
	}
	setUser(rec.getUser());
	// Quantity and rate both use the shared five-digit precision facets, not the record slot
	// facets.
	setQuantity(rec.get(BInvoiceRecord.quantity).toString(five));
	setRate(rec.get(BInvoiceRecord.rate).toString(five));
	// Cost here is the raw product, so unlike getCharges a NaN is formatted rather than shown as
	// zero.
	setCost(BDouble.make(rec.getQuantity() * rec.getRate()).toString(five));
  }
   
  /**
   * Lazily creates one formatter shared by all instances; SimpleDateFormat keeps mutable state, so
   * callers lock it while formatting.
   */
  private static SimpleDateFormat getFormat()
  {
  	// Two threads arriving together may each create a formatter, and the last one assigned wins.
  	if (format == null)
  		format = new SimpleDateFormat("EEE dd-MMM-yy hh:mm aa");
  	return format;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  private static SimpleDateFormat format;
  
  /**
   * Package-visible precision facets reused for every formatted number.
   */
  static BFacets five = BFacets.make("precision", BDouble.make(5.0));
  

}
