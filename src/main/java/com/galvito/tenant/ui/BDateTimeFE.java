/*
 * Edits a BDateTime by wrapping the standard absolute-time field editor. The value's millisecond
 * count is loaded into it as a BAbsTime, and saving converts the editor's BAbsTime back into a
 * BDateTime.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.util.BDateTime;
import com.tridium.workbench.fieldeditors.BAbsTimeFE;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BDateTimeFE
  extends BWbFieldEditor
{
////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BDateTimeFE.class);

  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    BFacets facets = cx.getFacets();
    // Seconds, milliseconds and time zone are switched off on top of the caller's facets, so only
    // the date, hours and minutes are shown for editing.
    facets = BFacets.make(facets, BFacets.SHOW_SECONDS, BBoolean.FALSE);
    facets = BFacets.make(facets, BFacets.SHOW_MILLISECONDS, BBoolean.FALSE);
    facets = BFacets.make(facets, BFacets.SHOW_TIME_ZONE, BBoolean.FALSE);

    fe = new BAbsTimeFE();
    BDateTime dt = (BDateTime)value;
    fe.loadValue(BAbsTime.make(dt.getLong()), facets);

    BButton b = (BButton)fe.get("picker");
    b.setBackground(BBrush.makeSolid(BColor.transparent));
    setContent(fe);
    // Forwards the inner editor's modified event, so this editor is marked modified when the user
    // changes the time.
    linkTo(fe, pluginModified, setModified);
  }

  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    // doLoadValue must run first, since fe is created there.
    BAbsTime t = (BAbsTime)fe.saveValue();
    return BDateTime.make(t.getMillis());
  }

  BAbsTimeFE fe;
}
