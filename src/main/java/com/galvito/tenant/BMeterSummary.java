package com.galvito.tenant;

import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Formatted strings summarizing a meter for display.
 */
public class BMeterSummary extends BStruct
{


  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
////////////////////////////////////////////////////////////////
// Property "meter"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code meter} property.
 * @see #getMeter
 * @see #setMeter
 */
public static final Property meter = newProperty(0, "", null);

/**
 * Get the {@code meter} property.
 * @see #meter
 */
public String getMeter() { return getString(meter); }

/**
 * Set the {@code meter} property.
 * @see #meter
 */
public void setMeter(String v) { setString(meter, v, null); }

////////////////////////////////////////////////////////////////
// Property "quantity"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code quantity} property.
 * @see #getQuantity
 * @see #setQuantity
 */
public static final Property quantity = newProperty(0, "", null);

/**
 * Get the {@code quantity} property.
 * @see #quantity
 */
public String getQuantity() { return getString(quantity); }

/**
 * Set the {@code quantity} property.
 * @see #quantity
 */
public void setQuantity(String v) { setString(quantity, v, null); }

////////////////////////////////////////////////////////////////
// Property "averageRate"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code averageRate} property.
 * @see #getAverageRate
 * @see #setAverageRate
 */
public static final Property averageRate = newProperty(0, "", null);

/**
 * Get the {@code averageRate} property.
 * @see #averageRate
 */
public String getAverageRate() { return getString(averageRate); }

/**
 * Set the {@code averageRate} property.
 * @see #averageRate
 */
public void setAverageRate(String v) { setString(averageRate, v, null); }

////////////////////////////////////////////////////////////////
// Property "amount"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code amount} property.
 * @see #getAmount
 * @see #setAmount
 */
public static final Property amount = newProperty(0, "", null);

/**
 * Get the {@code amount} property.
 * @see #amount
 */
public String getAmount() { return getString(amount); }

/**
 * Set the {@code amount} property.
 * @see #amount
 */
public void setAmount(String v) { setString(amount, v, null); }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BMeterSummary.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


  // .Summary viewing for BMeter
  public void setAmount(double d, String symbol)
  {
    // Formats an amount with the symbol first and three decimals. For example, 12.5 with "$" gives
    // "$ 12.500".
    setAmount(symbol + " " + BDouble.make(d).toString(three));
  }


  public void setAverageRate(double d, String symbol)
  {
    // Formats a rate with three decimals, per unit. For example, 0.25 with "Hr" gives "0.250/Hr".
    setAverageRate(BDouble.make(d).toString(three) + "/" + symbol);
  }


  public void setQuantity(double d, String symbol)
  {
    // Formats a quantity with five decimals and the unit after it. For example, 2 with "kWh" gives
    // "2.00000 kWh".
    setQuantity(BDouble.make(d).toString(five) + " " + symbol);
  }


  ////////////////////////////////////////////////////////////////
  // attributes
  ////////////////////////////////////////////////////////////////
  static BFacets three = BFacets.make("precision", BDouble.make(3));
  /**
   * Shared precision facets for the formatters above; three decimals for money and rate, five for
   * quantity.
   */
  static BFacets five  = BFacets.make("precision", BDouble.make(5));
}
