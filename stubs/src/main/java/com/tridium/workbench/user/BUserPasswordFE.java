// Stand-in for the host framework: the field editor of a user's password (plain: the password's text).
package com.tridium.workbench.user;

import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BUserPasswordFE
  extends BWbFieldEditor
{
  public BUserPasswordFE() {}
}
