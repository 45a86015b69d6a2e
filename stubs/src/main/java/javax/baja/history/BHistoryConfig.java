// Stand-in for the host framework: the configuration of a history (id, record type, source, zone, capacity).
package javax.baja.history;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;

public class BHistoryConfig
  extends BStruct
{
  public static final Property id = newProperty(0, BHistoryId.DEFAULT, null);
  public static final Property recordType = newProperty(0, BTypeSpec.NULL, null);
  public static final Property source = newProperty(0, BOrdList.make(BOrd.NULL), null);
  public static final Property timeZone = newProperty(0, BTimeZone.getTimeZone("UTC"), null);
  /**
   * Only these five properties exist; Niagara's history config also has others, such as its
   * interval and value facets.
   */
  public static final Property capacity = newProperty(0, BCapacity.UNLIMITED, null);

  public BHistoryConfig(BHistoryId id, BTypeSpec recordType)
  {
    set(BHistoryConfig.id, id, null);
    set(BHistoryConfig.recordType, recordType, null);
  }

  private BHistoryConfig() {}

  public void setSource(BOrdList l) { set(source, l, null); }

  public void setTimeZone(BTimeZone tz) { set(timeZone, tz, null); }

  public void setCapacity(BCapacity c) { set(capacity, c, null); }
}
