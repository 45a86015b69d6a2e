/*
 * Converts a status boolean input into a status numeric output by choosing between two configured
 * numeric values. update sets out to a copy of onValue when in is true and to a copy of offValue
 * otherwise. It runs when the component starts and whenever in changes, so changing onValue or
 * offValue alone leaves out unchanged until in changes or the component restarts.
 */
package com.galvito.tenant.util;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanToNumeric extends BComponent
{
  public BStatusNumeric getOut() { return (BStatusNumeric)get(this.out); }
  public void setOut(BStatusNumeric v) { set(this.out, v, null); } 
  public static final Property out = newProperty(11, new BStatusNumeric(0.0D), null);
  
  public BStatusBoolean getIn() { return (BStatusBoolean)get(this.in); }
  public void setIn(BStatusBoolean v) { set(this.in, v, null); } 
  public static final Property in = newProperty(10, new BStatusBoolean(false), null);
  public BStatusNumeric getOnValue() { return (BStatusNumeric)get(this.onValue); }
  public void setOnValue(BStatusNumeric v) { set(this.onValue, v, null); } 
  public static final Property onValue = newProperty(8, new BStatusNumeric(0.0D), null);

  public BStatusNumeric getOffValue() { return (BStatusNumeric)get(this.offValue); }
  public void setOffValue(BStatusNumeric v) { set(this.offValue, v, null); } 
  public static final Property offValue = newProperty(8, new BStatusNumeric(0.0D), null);

  public BFacets getFacets() { return (BFacets)get(this.facets); }
  public void setFacets(BFacets v) { set(this.facets, v, null); } 
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  
  public Type getType() { return TYPE; } 
  public static final Type TYPE = Sys.loadType(BBooleanToNumeric.class);


  public void changed(Property p, Context cx)
  {
    if (p == in) {
      update();
    }
    super.changed(p, cx); }

  /**
   * Every slot reports the one user-set facets value, so in, out and both candidate values show
   * the same units and precision.
   */
  public BFacets getSlotFacets(Slot slot) {
    return getFacets();
  }

  public void started() throws Exception {
    update();
    super.started();
  }

  /**
   * Only the boolean part of in is read, not its status, so an in with a non-valid status still
   * selects by its stored value.
   */
  protected void update()
  {
    if (getIn().getBoolean())
    	setOut((BStatusNumeric)this.getOnValue().newCopy(true));
    else
    	setOut((BStatusNumeric)this.getOffValue().newCopy(true));
  }
}
