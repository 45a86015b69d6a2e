// Stand-in for the host framework: an editor for one value; makeFor gives the plain editor, which saves the value it loaded.
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Topic;
import javax.baja.workbench.BWbEditor;

public class BWbFieldEditor
  extends BWbEditor
{
  public static final Topic actionPerformed = newTopic(0, null);

  public BWbFieldEditor() {}

  /** An editor loaded with value (no editors are registered per type yet). */
  public static BWbFieldEditor makeFor(BObject value, Context cx)
  {
    BWbFieldEditor fe = new BWbFieldEditor();
    fe.loadValue(value, cx);
    return fe;
  }
}
