/*
 * Edits a BHours value with a drop-down of the numbers 1 to 12 followed by an Hours label. Loading
 * selects the value's hour count, and saving turns the selected number back into a BHours.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.util.BHours;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 *  BHoursFE is a WorkBench Edit Field for use with the BHours type.
  */
public class BHoursFE 
  extends BWbFieldEditor
{
////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BHoursFE.class);

  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    BHours h = (BHours)value;

    hours = new BListDropDown();
    BList list = hours.getList();
    // Items are the Integers 1 to 12, so an hour count maps to index hours minus one; for example,
    // 3 hours selects index 2.
    for (int i = 1; i <= 12; i++) list.addItem(new Integer(i));
    // minus one for index.
    list.setSelectedIndex(h.getHours() - 1); 

    BGridPane gp = new BGridPane(2);
    gp.add(null, hours);
    gp.add(null, new BLabel("Hours"));
    // Both a changed value and an action on the drop-down mark the editor modified.
    linkTo(hours, BListDropDown.valueModified, setModified);
    linkTo(hours, BListDropDown.actionPerformed, setModified);

    setContent(gp);
  }

  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    // doLoadValue must run first, since it creates the drop-down whose selected Integer is read
    // here.
    Integer i = (Integer)hours.getSelectedItem();
    return BHours.make(i.intValue());
  }

  BListDropDown hours;
}
