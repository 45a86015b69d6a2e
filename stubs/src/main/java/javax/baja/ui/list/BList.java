// Stand-in for the host framework: a list of items with one selected; selecting fires the owning drop-down's valueModified.
package javax.baja.ui.list;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.ui.BListDropDown;
import javax.baja.ui.BWidget;

public class BList
  extends BWidget
{
  public BList() {}

  public void addItem(Object o) { items.add(o); }

  public void setSelectedIndex(int i)
  {
    selected = i;
    if (getParent() instanceof BListDropDown) ((BListDropDown)getParent()).fire(BListDropDown.valueModified, null, null);
  }

  public Object getSelectedItem() { return selected >= 0 && selected < items.size() ? items.get(selected) : null; }

  private final List<Object> items = new CopyOnWriteArrayList<>();
  private volatile int selected = -1;
}
