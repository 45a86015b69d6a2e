// Stand-in for the host framework: a workbench editor: loads a value (doLoadValue), saves it (doSaveValue), shows a content widget.
package javax.baja.workbench;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;

public class BWbEditor
  extends BWidget
{
  public static final Topic pluginModified = newTopic(0, null);
  public static final Action setModified = newAction(0, null);

  /** The value last loaded. */
  public BObject getCurrentValue() { return current; }

  public void loadValue(BObject value) { loadValue(value, null); }

  /** Keeps value as the current one, then lets the editor build itself from it. */
  public void loadValue(BObject value, Context cx)
  {
    current = value;
    try { doLoadValue(value, cx); }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException("Cannot load " + value + ": " + e, e); }
  }

  public BObject saveValue() throws Exception { return saveValue(null); }

  /** The value the editor makes of the current one. */
  public BObject saveValue(Context cx) throws Exception { return doSaveValue(current, cx); }

  protected void doLoadValue(BObject value, Context cx) throws Exception {}

  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  /** Replaces the "content" child. */
  public void setContent(BWidget w)
  {
    if (get("content") != null) remove("content");
    if (w != null) add("content", w);
  }

  /** Tells whoever links to pluginModified that the user changed something. */
  public void setModified() { fire(pluginModified, null, null); }

  private void doSetModified() { setModified(); }

  private volatile BObject current;
}
