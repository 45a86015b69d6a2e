// Stand-in for the host framework: the user manager's table.
package com.tridium.workbench.user;

import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrModel;

public class BUserMgrTable
  extends BMgrTable
{
  public BUserMgrTable() {}

  public BUserMgrTable(MgrModel model) { super(model); }
}
