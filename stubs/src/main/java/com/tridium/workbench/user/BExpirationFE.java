// Stand-in for the host framework: the field editor of a user's expiration (plain: the time's text, "null" for never).
package com.tridium.workbench.user;

import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BExpirationFE
  extends BWbFieldEditor
{
  public BExpirationFE() {}
}
