// Stand-in for the host framework: the history service; its database is an in-memory child.
package javax.baja.history;

import javax.baja.history.db.BHistoryDatabase;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryService
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BHistoryService.class);

  public static final Property database = newProperty(1, new BHistoryDatabase(), null);

  public BHistoryDatabase getDatabase() { return (BHistoryDatabase)get(database); }
}
