// Stand-in for the host framework: a schedule whose output is a numeric status value.
package javax.baja.schedule;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Property;

public class BNumericSchedule
  extends BWeeklySchedule
{
  public static final Property out = newProperty(1, new BStatusNumeric(0, BStatus.nullStatus), null);
  public static final Property defaultOutput = newProperty(0, new BStatusNumeric(0, BStatus.nullStatus), null);

  public BNumericSchedule() {}
}
