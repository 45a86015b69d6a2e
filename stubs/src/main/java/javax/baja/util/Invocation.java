// Stand-in for the host framework: an action invocation that a thread runs later.
package javax.baja.util;

import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public class Invocation
  implements Runnable
{
  public Invocation(BComponent target, Action a, BValue arg, Context cx)
  {
    this.target = target;
    this.action = a;
    this.arg = arg;
    this.cx = cx;
  }

  public void run()
  {
    try { target.invokeAction(action, arg, cx); }
    catch (Throwable t) { Log.getLog("sys").error("Action " + action + " on " + target.toPathString(), t); }
  }

  private final BComponent target;
  private final Action action;
  private final BValue arg;
  private final Context cx;
}
