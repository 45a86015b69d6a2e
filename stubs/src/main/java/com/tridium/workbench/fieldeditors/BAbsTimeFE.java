// Stand-in for the host framework: the date-time field editor (plain: the time's text); its date picker is the "picker" button.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.Property;
import javax.baja.ui.BButton;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BAbsTimeFE
  extends BWbFieldEditor
{
  public static final Property picker = newProperty(0, new BButton(), null);

  public BAbsTimeFE() {}
}
