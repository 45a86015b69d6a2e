/*
 * Turns a cumulative numeric reading on meterIn into a consumed quantity measured from a stored
 * start reading, and hands it to the BMeter base through the protected hooks it overrides.
 * getCurrentQuantity captures the start by calling setMeterStart() while meterStart is still 0.0,
 * then subtracts it from the live reading and passes the difference to quantity(). When the input
 * is invalid or NaN, or the reading has dropped to zero or below the start with no maxValue set,
 * it returns getCurrentConsumption() instead, so the previous figure stands. A reading below the
 * start with a positive maxValue is treated as a counter rollover between minValue and maxValue.
 */
package com.galvito.tenant;

import javax.baja.agent.BPxView;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericMeter
  extends BMeter
{
  
  /**
   * Live meter reading, which defaults to 0.0 with null status and is shown to two decimal places.
   */
  public static final Property meterIn = newProperty(266, new BStatusNumeric(0.0, BStatus.nullStatus),BFacets.make("precision",BDouble.make(2)));
  public BStatusNumeric getMeterIn() { return (BStatusNumeric)get(meterIn); }
  public void setMeterIn(BStatusNumeric v) { set(meterIn,v,null); }
  
  /** Slot for the <code>meterStart</code> property.
   */
  public static final Property meterStart = newProperty(257,0.0,BFacets.make("precision",BDouble.make(2)));
  
  /** Get the <code>meterStart</code> property.
   */
  public double getMeterStart() { return getDouble(meterStart); }
  
  /** Set the <code>meterStart</code> property.
   */
  public void setMeterStart(double v) { setDouble(meterStart, v, null); }
  
  
  /**
   * Counter ceiling used only for rollover; while it stays at its default of 0.0, any reading
   * below meterStart falls back to getCurrentConsumption().
   */
  public static final Property maxValue = newProperty(256,0.0,BFacets.make("precision",BDouble.make(2)));
  public double getMaxValue() { return getDouble(maxValue); }
  public void setMaxValue(double v) { setDouble(maxValue, v, null); }
  
  /**
   * Value the counter restarts from after a rollover, subtracted from the new reading.
   */
  public static final Property minValue = newProperty(256,0.0,BFacets.make("precision",BDouble.make(2)));
  public double getMinValue() { return getDouble(minValue); }
  public void setMinValue(double v) { setDouble(minValue, v, null); }
  
  public static final Property description = newProperty(257,"Numeric Meter",null);
  @Override
  public String getDescription() { return getString(description); }
  @Override
  public void setDescription(String v) { setString(description, v, null); }
  
  public static final Property unitSymbol = newProperty(256,"kWH",null);
  @Override
  public String getUnitSymbol() { return getString(unitSymbol); }
  @Override
  public void setUnitSymbol(String v) { setString(unitSymbol, v, null); }
  
  public static final Property simpleDailyMeter = newProperty(256,false,null);
  public boolean getSimpleDailyMeter() { return getBoolean(simpleDailyMeter); }
  public void setSimpleDailyMeter(boolean v) { setBoolean(simpleDailyMeter, v, null); }
  
  public static final Property MeterSummary = newProperty(0, new BPxView(BOrd.make("module://kodarotenant/px/NumericMeterSummary.px")), null);
  @Override
  public BPxView getMeterSummary() { return (BPxView)get(MeterSummary); }
  @Override
  public void setMeterSummary(BPxView v) { set(MeterSummary, v, null); }
  
  public static final Property MeterConfig = newProperty(0, new BPxView(BOrd.make("module://kodarotenant/px/NumericMeterConfig.px")), null);
  @Override
  public BPxView getMeterConfig() { return (BPxView)get(MeterConfig); }
  @Override
  public void setMeterConfig(BPxView v) { set(MeterConfig, v, null); }
  
  public static final Action update = newAction(276,null);
  @Override
  public void update() { invoke(update,null,null); }
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericMeter.class);
  
  public BIcon getIcon() { return icon; }
  public static BIcon icon = BIcon.make("module://kodarotenant/img/dial.png");
  
  // Protected Methods
  @Override
  protected double getCurrentQuantity() {
    double meterStart = getMeterStart();
    // 0.0 doubles as the not-yet-captured marker, so the start is read again from meterIn on every
    // call until a nonzero reading is stored.
    if (meterStart == 0.0) {
      this.setMeterStart();
      meterStart = getMeterStart();
    }
    // If meterStart could not be initialised we return current consumption
    if (meterStart == 0.0) {
      // Return current consumption
      return getCurrentConsumption();
    }
    
    // Keep current consumption if we don't have a valid input
    BStatusNumeric val = getMeterIn();
    if (!val.getStatus().isValid()) {
      // Return current consumption
      return getCurrentConsumption();
    }

    double meterNow = val.getValue();
    // Keep current consumption if the reading is not a number
    if (Double.isNaN(meterNow)) {
      // Return current consumption
      return getCurrentConsumption();
    }
    // Test for reset
    if (meterNow < meterStart) {
      // A reading of exactly zero below the start is taken as a reset, not a rollover, so the
      // previous consumption is kept.
      if (meterNow == 0.0) {
        // Return current consumption
        return getCurrentConsumption();
      }
      // If we have a maxvalue set then we assume this is a rollover and calculate the total
      if (getMaxValue() > 0) {
        // Rollover example: start 9900, maxValue 10000, minValue 0 and reading 50 give (10000 -
        // 9900) + (50 - 0) = 150.
        double qty = getMaxValue() - meterStart;
        qty += meterNow - getMinValue();
        return quantity(qty);
      }
      // Return current consumption
      return getCurrentConsumption();
    }
    // Normal case: start 1200.0 and reading 1250.5 give 50.5.
    return quantity(meterNow - meterStart);
  }
  
  @Override
  protected boolean isMeterActive() {
    // Activity depends only on the input status, so a NaN value with valid status still counts as
    // active.
    return getMeterIn().getStatus().isValid();
  }
  
  @Override
  protected boolean isSimpleDailyMeter() {
    return getSimpleDailyMeter();
  }
  
  @Override
  protected void setMeterStart() {
    BStatusNumeric val = getMeterIn();
    double v = val.getValue();
    // If we don't have a real number then we start at zero
    if (!val.getStatus().isValid() || Double.isNaN(v)) {
      // Storing 0.0 leaves the start unset, so getCurrentQuantity will try to capture it again on
      // its next call.
      setMeterStart(0.0);
    }
    else {
      setMeterStart(v);
    }
  }
  
}
