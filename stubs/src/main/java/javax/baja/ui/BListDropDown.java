// Stand-in for the host framework: a drop-down over a list; the list is its "list" child.
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Topic;
import javax.baja.ui.list.BList;

public class BListDropDown
  extends BWidget
{
  public static final Topic valueModified = newTopic(0, null);
  public static final Topic actionPerformed = newTopic(0, null);
  public static final Property list = newProperty(0, new BList(), null);

  public BListDropDown() {}

  public BList getList() { return (BList)get(list); }

  public Object getSelectedItem() { return getList().getSelectedItem(); }
}
