// Stand-in for the host framework: the top of a workbench widget tree; it runs the page it shows, with the windows opened over it, and ticks their animation.
package javax.baja.ui;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.baja.log.Log;

public class BWidgetShell
  extends BWidget
{
  /** Shows w (or nothing) as this shell's content, in place of the page shown before (which stops), and runs it. */
  protected void show(BWidget w)
  {
    startAsRoot();
    if (get("content") != null) remove("content");
    if (w != null) add("content", w);
    shells.add(this);
  }

  /** One animation tick on every widget of the tree under c. */
  private static void animate(BWidget c)
  {
    for (BWidget w : c.getChildren(BWidget.class))
    {
      w.animate();
      animate(w);
    }
  }

  private static final Set<BWidgetShell> shells = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
  private static final ScheduledExecutorService ticks = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "Animation");
    t.setDaemon(true);
    return t;
  });
  static
  {
    ticks.scheduleAtFixedRate(() -> {
      BWidgetShell[] all;
      synchronized (shells) { all = shells.toArray(new BWidgetShell[0]); }
      for (BWidgetShell s : all)
      {
        try { animate(s); }
        catch (RuntimeException e) { Log.getLog("ui").error("Animation tick", e); }
      }
    }, 50, 50, TimeUnit.MILLISECONDS);
  }
}
