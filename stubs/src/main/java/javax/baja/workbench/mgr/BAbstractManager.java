// Stand-in for the host framework: a manager view: a table of the loaded component's children over an action bar.
package javax.baja.workbench.mgr;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.workbench.BWbEditor;

public class BAbstractManager
  extends BWbEditor
{
  public BAbstractManager() {}

  /** Builds the model and the controller, and shows the table over the action bar. */
  protected void init()
  {
    model = makeModel();
    controller = makeController();
    BEdgePane pane = new BEdgePane();
    pane.setCenter(model.getTable());
    pane.setBottom(controller.makeActionBar());
    setContent(pane);
  }

  protected MgrModel makeModel() { return new MgrModel(this); }

  protected MgrController makeController() { return new MgrController(this); }

  public MgrModel getModel() { return model; }

  public MgrController getController() { return controller; }

  /** Runs the controller's command at index: 0 new, 1 edit, 2 duplicate, 3 refresh, 4 delete. */
  public void invokeCommand(int index) throws Exception { controller.command(index).invoke(); }

  /** The first load calls init; every load reads the rows again. */
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    if (model == null) init();
    model.getTable().getModel().updateTable();
  }

  private volatile MgrModel model;
  private volatile MgrController controller;
}
