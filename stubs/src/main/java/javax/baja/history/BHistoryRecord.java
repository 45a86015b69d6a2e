// Stand-in for the host framework: a history record, stamped with its time.
package javax.baja.history;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BHistoryRecord
  extends BStruct
{
  public static final Property timestamp = newProperty(0, BAbsTime.NULL, null);

  public BHistoryRecord() {}

  public BAbsTime getTimestamp() { return (BAbsTime)get(timestamp); }

  public void setTimestamp(BAbsTime t) { set(timestamp, t, null); }
}
