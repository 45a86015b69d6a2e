// Stand-in for the host framework: an editor for one value; makeFor finds the editor registered for its type, plain editors edit a simple's text.
package javax.baja.workbench.fieldeditor;

import javax.baja.agent.AgentInfo;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Topic;
import javax.baja.ui.BTextField;
import javax.baja.workbench.BWbEditor;

import com.tridium.workbench.fieldeditors.BAbsTimeFE;

public class BWbFieldEditor
  extends BWbEditor
{
  public static final Topic actionPerformed = newTopic(0, null);

  public BWbFieldEditor() {}

  /** An editor loaded with value: the first field editor agent of its type, else the date-time editor or a plain one. */
  public static BWbFieldEditor makeFor(BObject value, Context cx)
  {
    BWbFieldEditor fe = null;
    for (AgentInfo a : value.getAgents().list())
    {
      if (fe == null && BWbFieldEditor.class.isAssignableFrom(a.getAgentType().getTypeClass())) fe = (BWbFieldEditor)a.getInstance();
    }
    if (fe == null) fe = value instanceof BAbsTime ? new BAbsTimeFE() : new BWbFieldEditor();
    fe.loadValue(value, cx);
    return fe;
  }

  /** A simple shows as its text in a text field (content); typing there marks the editor modified. */
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    if (!(value instanceof BSimple)) return;
    BTextField field = new BTextField();
    field.setText(((BSimple)value).encodeToString());
    setContent(field);
    linkTo(field, BTextField.text, setModified);
  }

  /** A simple decoded from the text field; text left as loaded keeps the value loaded. */
  protected BObject doSaveValue(BObject value, Context cx) throws Exception
  {
    if (!(value instanceof BSimple) || !(get("content") instanceof BTextField)) return value;
    String text = ((BTextField)get("content")).getText();
    return text.equals(((BSimple)value).encodeToString()) ? value : ((BSimple)value).decodeFromString(text);
  }
}
