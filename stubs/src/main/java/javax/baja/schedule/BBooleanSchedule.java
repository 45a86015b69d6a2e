// Stand-in for the host framework: a schedule whose output is a boolean status value.
package javax.baja.schedule;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Property;

public class BBooleanSchedule
  extends BWeeklySchedule
{
  public static final Property out = newProperty(1, new BStatusBoolean(false, BStatus.nullStatus), null);
  public static final Property defaultOutput = newProperty(0, new BStatusBoolean(false, BStatus.nullStatus), null);

  public BBooleanSchedule() {}
}
