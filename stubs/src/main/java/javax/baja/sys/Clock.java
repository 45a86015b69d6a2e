// Stand-in for the host framework: the clock, and timers that invoke an action on a component.
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.baja.log.Log;

public final class Clock
{
  public static BAbsTime time() { return BAbsTime.make(System.currentTimeMillis()); }

  public static Ticket schedule(BComponent c, BRelTime delay, Action a, BValue arg)
  {
    return new Ticket(timers.schedule(() -> fire(c, a, arg), Math.max(0, delay.getMillis()), TimeUnit.MILLISECONDS));
  }

  public static Ticket schedule(BComponent c, BAbsTime at, Action a, BValue arg)
  {
    return schedule(c, BRelTime.make(at.getMillis() - System.currentTimeMillis()), a, arg);
  }

  public static Ticket schedulePeriodically(BComponent c, BRelTime period, Action a, BValue arg)
  {
    long p = Math.max(1, period.getMillis());
    return new Ticket(timers.scheduleAtFixedRate(() -> fire(c, a, arg), p, p, TimeUnit.MILLISECONDS));
  }

  private static void fire(BComponent c, Action a, BValue arg)
  {
    try { c.invoke(a, arg, null); }
    catch (Throwable t) { Log.getLog("sys").error("Timer " + a + " on " + c.toPathString(), t); }
  }

  public static final class Ticket
  {
    Ticket(ScheduledFuture<?> f) { this.f = f; }

    public void cancel() { f.cancel(false); }

    private final ScheduledFuture<?> f;
  }

  private static final ScheduledExecutorService timers = Executors.newScheduledThreadPool(2, r -> {
    Thread t = new Thread(r, "Baja Clock");
    t.setDaemon(true);
    return t;
  });
}
