/*
 * Chooses a rate from four numeric inputs in a fixed priority order and copies it to out. update
 * checks rateIn1 through rateIn4 and takes the first one that isValid accepts; if none qualifies,
 * out becomes 0 with null status. It runs when the component starts and, while the component is
 * running, whenever a property flagged user-defined-1 changes.
 */
package com.galvito.tenant.util;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRateSelect extends BComponent
{
  public BStatusNumeric getOut() { return (BStatusNumeric)get(this.out); }
  public void setOut(BStatusNumeric v) { set(this.out, v, null); } 
  public static final Property out = newProperty(11, new BStatusNumeric(0.0D), null);

  public BStatusNumeric getRateIn1() { return (BStatusNumeric)get(this.rateIn1); }
  public void setRateIn1(BStatusNumeric v) { set(this.rateIn1, v, null); } 
  public static final Property rateIn1 = newProperty(268435464, new BStatusNumeric(0.0D, BStatus.nullStatus), null);

  public BStatusNumeric getRateIn2() { return (BStatusNumeric)get(this.rateIn2); }
  public void setRateIn2(BStatusNumeric v) { set(this.rateIn2, v, null); } 
  public static final Property rateIn2 = newProperty(268435464, new BStatusNumeric(0.0D, BStatus.nullStatus), null);

  public BStatusNumeric getRateIn3() { return (BStatusNumeric)get(this.rateIn3); }
  public void setRateIn3(BStatusNumeric v) { set(this.rateIn3, v, null); } 
  public static final Property rateIn3 = newProperty(268435464, new BStatusNumeric(0.0D, BStatus.nullStatus), null);

  public BStatusNumeric getRateIn4() { return (BStatusNumeric)get(this.rateIn4); }
  public void setRateIn4(BStatusNumeric v) { set(this.rateIn4, v, null); } 
  public static final Property rateIn4 = newProperty(268435464, new BStatusNumeric(0.0D, BStatus.nullStatus), null);

  public BFacets getFacets() { return (BFacets)get(this.facets); }
  public void setFacets(BFacets v) { set(this.facets, v, null); } 
  public static final Property facets = newProperty(0, BFacets.makeNumeric(5), null);

  public Type getType() { return TYPE; } 
  public static final Type TYPE = Sys.loadType(BRateSelect.class);

  public void changed(Property p, Context cx) {
	// Changes made while the component is not running are ignored; started performs the first
	// update.
	if ((isRunning()) && (Flags.isUserDefined1(this, p))) {
	  update(); } 
	super.changed(p, cx);
  }

  private static BIcon icon = BIcon.std("control/util/switch.png");
  public BIcon getIcon() { return icon; } 

  /**
   * Every slot, the rate inputs and out included, shows the facets property, which defaults to a
   * numeric precision of 5.
   */
  public BFacets getSlotFacets(Slot slot) { return getFacets(); } 
  public void started() throws Exception { update(); super.started(); }

  /**
   * Example: if rateIn1 is 0 and rateIn2 is 0.12 with a valid status, rateIn1 fails isValid and
   * out becomes a copy of rateIn2 at 0.12.
   */
  protected void update()
  {
	if (isValid(this.getRateIn1()))
	  setOut((BStatusNumeric)getRateIn1().newCopy(true));
	else if (isValid(this.getRateIn2()))
	  setOut((BStatusNumeric)getRateIn2().newCopy(true));
	else if (isValid(this.getRateIn3()))
      setOut((BStatusNumeric)getRateIn3().newCopy(true));
	else if (isValid(this.getRateIn4()))
	  setOut((BStatusNumeric)getRateIn4().newCopy(true));
	else
	  setOut(new BStatusNumeric(0, BStatus.nullStatus));
  }
  
  /**
   * A rate counts only if its status is valid, its value is not exactly zero and it is not NaN, so
   * a zero rate is treated as unset and passes selection to the next input.
   */
  private boolean isValid(BStatusNumeric n)
  {
	if (!n.getStatus().isValid()) 
		return false;
	if (n.getValue() == 0) 
		return false;
	if (n.getValueValue().equivalent(BDouble.NaN)) 
      return false;      	  
	  
	return true;
  }
}
