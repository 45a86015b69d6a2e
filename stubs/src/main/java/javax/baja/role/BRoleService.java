// Stand-in for the host framework: the role service; its roles are its children, named by role name.
package javax.baja.role;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

public class BRoleService
  extends BComponent
{
  public static BRoleService getService() { return (BRoleService)Sys.getService(Sys.loadType(BRoleService.class)); }
}
