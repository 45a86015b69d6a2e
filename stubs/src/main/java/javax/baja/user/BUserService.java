// Stand-in for the host framework: the user service; its users are its children, named by username.
package javax.baja.user;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

public class BUserService
  extends BComponent
{
  public static BUserService getService() { return (BUserService)Sys.getService(Sys.loadType(BUserService.class)); }

  /** The user of that name (slot name as given, or escaped), or null. */
  public BUser getUser(String name)
  {
    BValue v = get(name);
    if (!(v instanceof BUser)) v = get(SlotPath.escape(name));
    return v instanceof BUser ? (BUser)v : null;
  }
}
