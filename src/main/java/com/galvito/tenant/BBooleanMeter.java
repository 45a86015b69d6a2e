package com.galvito.tenant;

import javax.baja.agent.BPxView;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanMeter extends BMeter {
    
  /** Access the <code>meterIn</code> property. */
  public BStatusBoolean getMeterIn() { return (BStatusBoolean)get(meterIn); }

  /** Set the <code>meterIn</code> property. */
  public void setMeterIn(BStatusBoolean v) { set(meterIn, v, null); }

  /**
   * Starts false with null status, which the meter treats as inactive until a valid value arrives.
   */
  public static final Property meterIn = newProperty(266, new BStatusBoolean(false, BStatus.nullStatus), null);
    
    public static final Property description = newProperty(257, "Boolean Meter", null);

    /**
     * Get the <code>description</code> property.
     *
     * @see #description
     */
    @Override
    public String getDescription() {return getString(description);}

    /**
     * Set the <code>description</code> property.
     *
     * @see #description
     */
    @Override
    public void setDescription(String v) {setString(description, v, null);}


    /**
     * Defaults to hours, matching the hour value computed from elapsed time.
     */
    public static final Property unitSymbol = newProperty(256, "Hr", null);

    /**
     * Get the <code>unitSymbol</code> property.
     *
     * @see #unitSymbol
     */
    @Override
    public String getUnitSymbol() {return getString(unitSymbol);}

    /**
     * Set the <code>unitSymbol</code> property.
     *
     * @see #unitSymbol
     */
    @Override
    public void setUnitSymbol(String v) {setString(unitSymbol, v, null);}


    public static final Property MeterSummary = newProperty(0, new BPxView(BOrd.make("module://kodarotenant/px/BooleanMeterSummary.px")), null);

    /**
     * Get the <code>MeterSummary</code> property.
     *
     * @see #MeterSummary
     */
    @Override
    public BPxView getMeterSummary() {return (BPxView) get(MeterSummary);}

    /**
     * Set the <code>MeterSummary</code> property.
     *
     * @see #MeterSummary
     */
    @Override
    public void setMeterSummary(BPxView v) {set(MeterSummary, v, null);}


    public static final Property MeterConfig = newProperty(0, new BPxView(BOrd.make("module://kodarotenant/px/BooleanMeterConfig.px")), null);

    /**
     * Get the <code>MeterConfig</code> property.
     *
     * @see #MeterConfig
     */
    @Override
    public BPxView getMeterConfig() {return (BPxView) get(MeterConfig);}

    /**
     * Set the <code>MeterConfig</code> property.
     *
     * @see #MeterConfig
     */
    @Override
    public void setMeterConfig(BPxView v) {set(MeterConfig, v, null);}


    /**
     * Calling update() only invokes the action; the work runs in the action's handler.
     */
    public static final Action update = newAction(276, null);

    /**
     * Invoke the <code>update</code> action.
     *
     * @see #update
     */
    @Override
    public void update() {invoke(update, null, null);}

    /*
  ---- Meter Methods ----  
    */

  @Override
  public Type getType() { return TYPE; }

  @Override
  protected double getCurrentQuantity() {
      BRelTime duration = getActivityBegan().delta(Clock.time());
      // Hours the meter has been active, measured from the activity start to now and converted by
      // the whole-minute rule below.
      return quantity(quantity(duration));
  }

  /**
   * Time is taken from the activity start, so no extra starting state is stored here.
   */
  @Override
  protected void setMeterStart() { }

  @Override
  protected boolean isMeterActive() {
    // A null, fault or other invalid input status counts as inactive whatever its boolean value,
    // so bad input never accumulates time.
    if (getMeterIn().getStatus().isValid()) {
      return getMeterIn().getValue();
    }
    return false;
  }
    
    /** Converts the elapsed time into hours, counting whole minutes only. */
    protected double quantity(BRelTime time) {
    // Seconds past the last whole minute are dropped, so 59 seconds of activity adds nothing and
    // 90 seconds counts as one minute.
    long minutes = time.getMinutes();

    double millis = (double) minutes * 60 * 1000;

    // Divides by the milliseconds in an hour, so 90 minutes gives 5,400,000 / 3,600,000 = 1.5
    // hours.
    return millis / (60 * 60 * 1000);
  }

    public static final Type TYPE = Sys.loadType(BBooleanMeter.class);

  /**
   * Get the icon for this instance.
   *
   * @return image to be used to represent this object to the user
   */
  public BIcon getIcon() { return icon; }

  static final BIcon icon = BIcon.std("clock.png");

  
}
