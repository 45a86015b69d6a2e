// Stand-in for the host framework: base of schedules; a change inside one is reported up to its owning schedule.
package javax.baja.schedule;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public abstract class BAbstractSchedule
  extends BComponent
{
  /** The first time after the given one at which this schedule's effectiveness changes, or null. */
  public BAbsTime nextEvent(BAbsTime after) { return null; }

  public boolean isEffective(BAbsTime at) { return false; }

  public void changed(Property p, Context cx) { eventsChanged(); }

  public void removed(Property p, BValue old, Context cx) { eventsChanged(); }

  /** Something that decides an output changed: tell the schedule above. */
  void eventsChanged()
  {
    BComplex p = getParent();
    if (p instanceof BAbstractSchedule) ((BAbstractSchedule)p).eventsChanged();
  }
}
