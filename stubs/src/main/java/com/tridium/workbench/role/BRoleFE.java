// Stand-in for the host framework: the field editor of a user's roles (plain: saves the value it loaded).
package com.tridium.workbench.role;

import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BRoleFE
  extends BWbFieldEditor
{
  public BRoleFE() {}
}
