// Stand-in for the host framework: a special event of a schedule; effective only when alwaysEffective here.
package javax.baja.schedule;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;

public class BDailySchedule
  extends BAbstractSchedule
{
  public static final Property alwaysEffective = newProperty(0, false, null);

  public BDailySchedule() {}

  public boolean getAlwaysEffective() { return getBoolean(alwaysEffective); }

  public boolean isEffective(BAbsTime at) { return getAlwaysEffective(); }

  /** The days this event applies to (here the event itself). */
  public BAbstractSchedule getDays() { return this; }
}
