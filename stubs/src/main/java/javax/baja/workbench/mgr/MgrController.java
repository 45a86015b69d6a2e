// Stand-in for the host framework: a manager's commands (new, edit, duplicate, refresh, delete), action bar and row popup.
package javax.baja.workbench.mgr;

import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class MgrController
{
  public MgrController(BAbstractManager manager)
  {
    this.manager = manager;
    newCommand = new Run("New", ACTION_BAR, this::doNew);
    edit = new Run("Edit", ACTION_BAR, this::doEdit);
    Command duplicate = new Run("Duplicate", 0, this::doDuplicate);
    Command refresh = new Run("Refresh", 0, this::refresh);
    Command delete = new Run("Delete", ACTION_BAR, this::doDelete);
    commands = new Command[] { newCommand, edit, duplicate, refresh, delete };
  }

  public final Command newCommand;
  public final Command edit;

  /** A bar with a button per command flagged for it. */
  public BWidget makeActionBar()
  {
    BGridPane bar = new BGridPane(commands.length);
    for (Command c : commands) if ((c.getFlags() & ACTION_BAR) != 0) bar.add(null, new BButton(c));
    return bar;
  }

  /** Adds edit ("mgr_edit"), delete and, for a selected row, an "actions" submenu with the row's actions. */
  public BMenu makePopup(BMgrTable t, ComponentTableSubject s, BMenu m)
  {
    m.add("mgr_edit", edit);
    m.add("delete", commands[4]);
    BComponent sel = t.getSelectedComponent();
    if (sel == null) return m;
    BMenu actions = new BMenu();
    for (Slot slot : sel.getType().getSlots())
    {
      if (!(slot instanceof Action)) continue;
      Action a = (Action)slot;
      actions.add(slot.getName(), new Run(friendly(slot.getName()), 0, () -> invokeOnSelection(t, a)));
    }
    m.add("actions", actions);
    return m;
  }

  Command command(int index) { return commands[index]; }

////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////

  /** Adds a new instance of the first included type to the loaded component. */
  private void doNew() throws Exception
  {
    Type t = manager.getModel().getIncludeTypes()[0];
    BComponent target = (BComponent)manager.getCurrentValue();
    target.add(t.getTypeName() + "?", (BComponent)t.getTypeClass().getDeclaredConstructor().newInstance());
    refresh();
  }

  /** Edits the selected row's editable columns in a dialog of field editors named by property; OK writes the changed values. */
  private void doEdit() throws Exception
  {
    BComponent sel = manager.getModel().getTable().getSelectedComponent();
    if (sel == null) return;
    BGridPane pane = new BGridPane(2);
    for (MgrColumn col : manager.getModel().columns())
    {
      Property p = col.editable();
      if (p == null) continue;
      pane.add(null, new BLabel(p.getName()));
      pane.add(p.getName(), BWbFieldEditor.makeFor(sel.get(p.getName()), p.getFacets()));
    }
    if (BDialog.open(manager, "Edit", pane, 3) != 1) return;
    for (BWbFieldEditor fe : pane.getChildren(BWbFieldEditor.class))
    {
      BValue v = (BValue)fe.saveValue();
      if (!v.equivalent(sel.get(fe.getName()))) sel.set(fe.getName(), v);
    }
    refresh();
  }

  private void doDuplicate()
  {
    for (BComponent c : manager.getModel().getTable().selectedComponents())
      ((BComponent)c.getParent()).add(c.getName() + "?", c.newCopy(true));
    refresh();
  }

  private void doDelete()
  {
    BMgrTable t = manager.getModel().getTable();
    for (BComponent c : t.selectedComponents())
    {
      BComplex parent = c.getParent();
      if (parent instanceof BComponent) ((BComponent)parent).remove(c);
    }
    t.getSelection().deselectAll();
    refresh();
  }

  /** Runs an action on every selected row, with its default argument. */
  private static void invokeOnSelection(BMgrTable t, Action a)
  {
    for (BComponent c : t.selectedComponents()) c.invoke(a, c.getActionParameterDefault(a), null);
  }

  private void refresh() { manager.getModel().getTable().getModel().updateTable(); }

  /** "sendEmail" -> "Send Email". */
  private static String friendly(String name)
  {
    StringBuilder s = new StringBuilder();
    for (char ch : name.toCharArray())
    {
      if (s.length() == 0) s.append(Character.toUpperCase(ch));
      else if (Character.isUpperCase(ch)) s.append(' ').append(ch);
      else s.append(ch);
    }
    return s.toString();
  }

  private interface Body
  {
    void run() throws Exception;
  }

  private final class Run
    extends Command
  {
    Run(String label, int flags, Body body)
    {
      super(manager, label);
      setFlags(flags);
      this.body = body;
    }

    public CommandArtifact doInvoke() throws Exception
    {
      body.run();
      return null;
    }

    private final Body body;
  }

  private static final int ACTION_BAR = 1;

  private final BAbstractManager manager;
  private final Command[] commands;
}
