// Stand-in for the host framework: a role granting a permissions map.
package javax.baja.role;

import javax.baja.security.BPermissions;
import javax.baja.security.BPermissionsMap;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BRole
  extends BComponent
{
  public static final Property permissions = newProperty(0, BPermissionsMap.make(new BPermissions[0]), null);

  public BRole() {}

  public void setPermissions(BPermissionsMap m) { set(permissions, m, null); }
}
