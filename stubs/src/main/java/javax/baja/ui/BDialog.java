// Stand-in for the host framework: a dialog; headless, each dialog takes the next answer a test queued, else Cancel.
package javax.baja.ui;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.ToIntFunction;

import javax.baja.log.Log;

public class BDialog
  extends BWindow
{
  public BDialog(BWidget owner, String title, boolean modal, BWidget content)
  {
    super(owner, content);
    this.title = title;
    this.modal = modal;
  }

  /** A modal dialog takes the next queued answer (which may work on its content), then closes. */
  public void open()
  {
    super.open();
    if (!modal) return;
    answer(get("content"));
    close();
  }

  /** Shows content with the given buttons (1 OK, 2 Cancel, 3 OK|Cancel) and returns the button pressed. */
  public static int open(BWidget owner, String title, Object content, int buttons)
  {
    if (content instanceof BWidget && ((BWidget)content).getParent() == null) new BDialog(owner, title, true, (BWidget)content);
    // The buttons argument is ignored: with nothing queued the answer is Cancel (2), even for OK
    // alone.
    return answer(content);
  }

  public static void error(BWidget owner, String title, String msg, Throwable t)
  {
    Log.getLog("ui").warning(title + ": " + msg);
    answer(msg);
  }

  /** Queues the button code that the next dialog answers. */
  public static void enqueueAnswer(int button) { enqueueAnswer(content -> button); }

  /** Queues a function that the next dialog calls with its content (to fill fields) and that returns the button code. */
  public static void enqueueAnswer(ToIntFunction<Object> answer) { answers.add(answer); }

  private static int answer(Object content)
  {
    ToIntFunction<Object> a = answers.poll();
    return a == null ? CANCEL : a.applyAsInt(content);
  }

  private static final int CANCEL = 2;
  private static final Queue<ToIntFunction<Object>> answers = new ConcurrentLinkedQueue<>();

  private final String title;
  private final boolean modal;
}
