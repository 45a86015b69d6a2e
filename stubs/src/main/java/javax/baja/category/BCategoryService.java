// Stand-in for the host framework: the category service; its categories are its child components.
package javax.baja.category;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

public class BCategoryService
  extends BComponent
{
  public static BCategoryService getService() { return (BCategoryService)Sys.getService(Sys.loadType(BCategoryService.class)); }

  public BComponent[] getCategories() { return getChildren(BComponent.class); }
}
