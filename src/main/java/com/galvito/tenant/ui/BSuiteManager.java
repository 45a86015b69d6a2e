/*
 * Shows every BSuite as a row of property columns and offers a single edit action for the selected
 * row. init links the table's selection changes to the foobar action, whose handler enables the
 * edit button only while a component is selected. The controller builds that button in the action
 * bar, replaces the popup menu with the same edit command, and clears the flags of the inherited
 * new command. The button and the popup both route to the controller's built-in edit command.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BSuite;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BSuiteManager provides an editing interface for the suites; creating new ones is disabled.
 */
public class BSuiteManager
  extends BAbstractManager
{
  /**
   * Action with no flags and no default argument; it serves as the target of the selection link
   * made in init.
   */
  public static final Action foobar = newAction(0,null);

  public void foobar() { invoke(foobar,null,null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSuiteManager.class);

//////////////////////////////////////////////////////////////////////////
// AbstractManager
//////////////////////////////////////////////////////////////////////////
  @Override
  protected void init()
  {
    super.init();
    // Kept in a field so doFoobar can read the selection; the link makes each selectionModified
    // event invoke foobar.
    table = getModel().getTable();
    linkTo(table,BMgrTable.selectionModified,foobar);
  }

  protected MgrController makeController() { return new SuiteController(this); }
  protected MgrModel makeModel()          { return new SuiteModel(this);      }

    // Enables the edit button only while a component is selected
    public void doFoobar()
    {
        // butEdit must already exist from makeActionBar, since it is null until then.
        butEdit.setEnabled(table.getSelectedComponent()!=null );
    }


//////////////////////////////////////////////////////////////////////////
// Edit
//////////////////////////////////////////////////////////////////////////

  private class CmdEdit
    extends Command
  {
    CmdEdit(){ super(BSuiteManager.this,"Edit",imgEdit,null,null); }

    /**
     * Returns no artifact, so an edit leaves nothing to undo.
     */
    public CommandArtifact doInvoke()
    {
      SuiteController sc = (SuiteController)getController();
      sc.doEdit();
      return null;
    }
  }

//////////////////////////////////////////////////////////////////////////
// Controller
//////////////////////////////////////////////////////////////////////////

  private class SuiteController
    extends MgrController
  {
    public SuiteController(BSuiteManager manager)
    {
      super(manager);
      // Clears every flag on the inherited new command, which is the step behind creation being
      // disabled for suites.
      newCommand.setFlags(0);
    }

    public void doEdit()
    {
      try
      {
        // Reuses the controller's built-in edit command; any exception from it is shown.
        edit.doInvoke();
      }
      catch (Exception e) { BDialog.error(BSuiteManager.this, "Error", e.toString(), e); }
    }

    public BWidget makeActionBar()
    {
      // The button starts disabled and is enabled by doFoobar once the table reports a selection;
      // its background is set to an empty image brush.
      butEdit = new BButton(new CmdEdit());
      butEdit.setButtonStyle(BButtonStyle.toolBar);
      butEdit.setBackground(BBrush.makeImage(BImage.NULL));
      butEdit.setEnabled(false);
      BGridPane gp = new BGridPane(1);
      gp.setHalign(BHalign.center);
      gp.add(null,butEdit);

      return gp;
    }

    /**
     * Override popup menu
     */
    @Override
    public BMenu makePopup(BMgrTable t, ComponentTableSubject s, BMenu m)
    {
      // Drops every entry the framework supplied, leaving edit as the only popup item.
      m.removeAll();
      m.add("edit", new CmdEdit());
      return m;
    }
  }

//////////////////////////////////////////////////////////////////////////
// Model
//////////////////////////////////////////////////////////////////////////

  static class SuiteModel
    extends MgrModel
  {

    public SuiteModel(BSuiteManager manager)
    {
      super(manager);
    }

    public Type[] getIncludeTypes()
    {
      return new Type[] {BSuite.TYPE};
    }

    protected MgrColumn[] makeColumns()
    {
      // The second argument of each column is its flags: account and tenantName use 0, nextInvoice
      // uses es, and every other column uses eu.
      int es = 1;
      int eu = 3;
      return new MgrColumn[] {
          new MgrColumn.Prop(BSuite.account,0),
          new MgrColumn.Prop(BSuite.tenantName,0),
          new MgrColumn.Prop(BSuite.nextInvoice,es),
          new MgrColumn.Prop(BSuite.lastInvoice,eu),
          new MgrColumn.Prop(BSuite.autoInvoice,eu),
          new MgrColumn.Prop(BSuite.autoEmailInvoice,eu),
          new MgrColumn.Prop(BSuite.emailRecipients,eu),
          new MgrColumn.Prop(BSuite.emailLineItems,eu),
          new MgrColumn.Prop(BSuite.invoiceDayOfMonth,eu),
          new MgrColumn.Prop(BSuite.invoiceRetentionMonths,eu),
          new MgrColumn.Prop(BSuite.taxRate,eu),
          new MgrColumn.Prop(BSuite.minInvoice,eu),
          new MgrColumn.Prop(BSuite.fee1,eu),
          new MgrColumn.Prop(BSuite.fee1Description,eu),
          new MgrColumn.Prop(BSuite.fee2,eu),
          new MgrColumn.Prop(BSuite.fee2Description,eu),
          new MgrColumn.Prop(BSuite.fee3,eu),
          new MgrColumn.Prop(BSuite.fee3Description,eu),
          new MgrColumn.Prop(BSuite.invoiceText1,eu),
          new MgrColumn.Prop(BSuite.invoiceText2,eu),
          new MgrColumn.Prop(BSuite.invoiceText3,eu),
          new MgrColumn.Prop(BSuite.invoiceText4,eu),
          new MgrColumn.Prop(BSuite.invoiceText5,eu),
          new MgrColumn.Prop(BSuite.invoiceText6,eu),
      };
    }
  }

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////

  BSuite                selected;
  /**
   * Assigned in init and read by doFoobar to check the selection.
   */
  BMgrTable             table;
  /**
   * Created in makeActionBar and null until the action bar is built.
   */
  BButton               butEdit;

//////////////////////////////////////////////////////////////////////////
// Constants
//////////////////////////////////////////////////////////////////////////

  static final BImage imgEdit     = BImage.make(BIcon.std("edit.png"));
}
