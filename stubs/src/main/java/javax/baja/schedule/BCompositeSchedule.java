// Stand-in for the host framework: the container of a schedule's special events (its children, in priority order).
package javax.baja.schedule;

public class BCompositeSchedule
  extends BAbstractSchedule
{
}
