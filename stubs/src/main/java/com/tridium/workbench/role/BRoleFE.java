// Stand-in for the host framework: the field editor of a user's roles (plain: the roles text, as every plain field editor edits it).
package com.tridium.workbench.role;

import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BRoleFE
  extends BWbFieldEditor
{
  public BRoleFE() {}
}
