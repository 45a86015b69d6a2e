// Stand-in for the host framework: the field editor of a user's password (plain: saves the value it loaded).
package com.tridium.workbench.user;

import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BUserPasswordFE
  extends BWbFieldEditor
{
  public BUserPasswordFE() {}
}
