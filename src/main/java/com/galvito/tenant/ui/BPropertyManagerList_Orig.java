/*
 * Shows the users under a tenant billing component's user container in a four-column table, with
 * Add, Edit and Delete buttons and matching popup menus, and writes each change back through that
 * owner component. doLoadValue must run first: it stores the owner, snapshots its user children
 * into the users array and builds the table, and every other method reads those two fields. The
 * commands call doAddRow, doEditRow or doDeleteRows, which call the owner, then either re-read or
 * patch the users array and ask the table model to refresh.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BTbsUser;
import com.galvito.tenant.BTenantBilling;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.naming.SlotPath;
import javax.baja.security.BPasswordCache;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.view.BWbComponentView;

/**
 * Workbench view listing the property manager users of a tenant billing component.
 */
public class BPropertyManagerList_Orig
    extends BWbComponentView
{
  /*-
  class BPropertyManagerList_Orig
  {
    properties
    {
    }

    actions
    {
      deleteRows()
    }
    
  }
  -*/

/*<editor-fold defaultstate="collapsed" desc=" Auto Generated Code ">*/
////////////////////////////////////////////////////////////////
// Action "deleteRows"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code deleteRows} action.
   * @see com.galvito.tenant.ui.BPropertyManagerList_Orig#deleteRows()
   */
  public static final Action deleteRows = newAction(0, null);
  
  /**
   * Invoke the {@code deleteRows} action.
   * @see com.galvito.tenant.ui.BPropertyManagerList_Orig#deleteRows
   */
  public void deleteRows() {  invoke(deleteRows, null, null); }
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPropertyManagerList_Orig.class);
/*</editor-fold>*/

  /////////////////////////////////////////////////////////////////
  //  Actions
  /////////////////////////////////////////////////////////////////

  public void doAddRow()
  {
    // The dialog body is a single login field whose text becomes the new user's slot name after
    // escaping.
    BTextField text = new BTextField();
    text.setVisibleColumns(20);

    BFlowPane fp = new BFlowPane();
    fp.add(null, new BLabel("Login:"));
    fp.add(null, text);

    //3 = ok and cancel buttons, 1 = ok pressed
    int ret = BDialog.open(this, "New User", fp, 3);
    // Only the OK branch runs the try. Any exception is shown in an error dialog, which uses the
    // cause's message when a BajaRuntimeException wraps one.
    if (ret == 1)
    try
    {
      // Escaping turns the typed login into a valid slot name. The loop below compares this
      // escaped form, and getValueAt unescapes it for display.
      String name = SlotPath.escape(text.getText());
      owner.addUser(BString.make(name));

      //reload user list
      table.getSelection().deselectAll();
      // Replacing the array makes row indices follow the owner's current child order.
      users = owner.getUsers().getChildren(BTbsUser.class);
      table.getModel().updateTable();
      
      //select the new user's row and open the edit dlg on it
      int i = users.length;
      // Walks from the last row down to find the new slot name, then selects that row and opens
      // the edit dialog on it.
      while(--i >= 0) if (users[i].getName().equals(name))
      {
        table.getSelection().select(i);
        doEditRow();
      }

    }
    catch(Exception x)
    {
      if( x instanceof BajaRuntimeException )
        BDialog.error(this, "Error", (x.getCause() == null ? x : x.getCause()).getMessage(), x);
      else
        BDialog.error(this, "Error", x.toString(), x);
    }
  }

  public void doDeleteRows()
  {
    // Indices point into the users array as it was when the rows were selected. The array is not
    // reloaded until every removal is done, so each index still names the user that was shown.
    int[] r = table.getSelection().getRows();
    if (r == null || r.length == 0) return;

    for(int i=0; i<r.length; ++i)
    {
      owner.removeUser(BString.make(users[r[i]].getName()));
    }

    // After the selection is cleared the row count is 0, so the Edit button is always disabled at
    // the end.
    table.getSelection().deselectAll();
    users = owner.getUsers().getChildren(BTbsUser.class);
    table.getModel().updateTable();
    if( table.getSelection().getRowCount() == 1)
      butEdit.setEnabled(true);
    else
      butEdit.setEnabled(false);
  }

  public void doEditRow()
  {
    // Edits a copy of the selected user, so cancelling leaves the listed user unchanged.
    BTbsUser user = users[table.getSelection().getRow()];
    user = (BTbsUser) user.newCopy(true);

    BTbsUserFE fe = new BTbsUserFE();
    fe.showManager(false);
    fe.loadValue(user);

    //3 = ok and cancel buttons, 1 = ok pressed
    int ret = BDialog.open(this, "Edit User", fe, 3);
    if (ret == 1)
    try
    {
      // saveValue returns the edited user, which is sent to the owner below.
      user = (BTbsUser) fe.saveValue();
      
      //Update the User object in PXL with the User object from the property manager
      
      owner.lease();
      // The saved user takes the owner's home page after the owner is leased.
      user.setHomePage(owner.getHomePage());
     
      // The listed user supplies the slot name under which the edited user is wrapped for
      // updateUser.
      BTbsUser tableUser = users[table.getSelection().getRow()];
      BComponent c = new BComponent();
      // The wrapper component carries the existing slot name together with the new values.
      c.add(tableUser.getName(), user);

      owner.updateUser(c);
   
      //Update the User object in Table with changes from PXL   
      
      tableUser.setFullName( user.getFullName());
      tableUser.setEmail(user.getEmail());
      tableUser.setEnabled( user.getEnabled());
      tableUser.setExpiration( user.getExpiration());
      
      //copy the password from the edited user to the table user
      BPasswordCache tableUserPw = (BPasswordCache) tableUser.getAuthenticator();
      // Both authenticators are cast to BPasswordCache. Any other type throws ClassCastException,
      // which is shown in the error dialog below.
      BPasswordCache userPw = (BPasswordCache) user.getAuthenticator();
      tableUserPw.setPassword(userPw.getPassword());
       
      //set new roles
      System.out.println("managmerList Setting Roles: " + user.getRoles());
      // Writes the saved roles and the listed user to standard output.
      System.out.println("User: " + tableUser);
      
      // Roles are copied exactly as the editor returned them, and the home page comes from the
      // owner; the listed user is patched rather than reloaded.
      tableUser.setRoles(user.getRoles());
      tableUser.setHomePage( owner.getHomePage() );
      
      table.getModel().updateTable();
    }
    catch(Exception x)
    {
      if( x instanceof BajaRuntimeException )
        BDialog.error(this, "Error", (x.getCause() == null ? x : x.getCause()).getMessage(), x);
      else
        BDialog.error(this, "Error", x.toString(), x);
    }
  }

  /////////////////////////////////////////////////////////////////
  //  BView
  /////////////////////////////////////////////////////////////////

  @Override
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    // Stores the owner for all later calls and snapshots its users before the table is built, so
    // the model has data on first paint.
    owner = (BTenantBilling)value;
    users = owner.getUsers().getChildren(BTbsUser.class);
    setContent(makeTable());
  }

  @Override
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    // Each action already writes to the owner, so saving the view returns the loaded value
    // unchanged.
    return value; //nothing to be changed on save
  }

  private BWidget makeTable()
  {
    BEdgePane ep = new BEdgePane();

    table = new BTable(new Model(), new Controller());
    table.setOptionsButtonVisible(false);
    ep.setCenter(table);

    butAdd  = new BButton(new CmdAdd());
    butAdd.setButtonStyle(BButtonStyle.toolBar);
    butAdd.setBackground(BBrush.makeImage(BImage.NULL));
    butEdit  = new BButton(new CmdEdit());
    butEdit.setButtonStyle(BButtonStyle.toolBar);
    butEdit.setBackground(BBrush.makeImage(BImage.NULL));
    // Edit starts disabled because nothing is selected; it is enabled only when exactly one row is
    // selected.
    butEdit.setEnabled(false);
    butDel  = new BButton(new CmdDelete());
    butDel.setButtonStyle(BButtonStyle.toolBar);
    butDel.setBackground(BBrush.makeImage(BImage.NULL));

    BGridPane gp = new BGridPane(3);
    gp.setUniformColumnWidth(true);
    gp.setHalign(BHalign.center);

    gp.add(null, butAdd);
    gp.add(null, butEdit);
    gp.add(null, butDel);

    ep.setBottom(gp);

    return ep;
  }

  /**
   * Rows come straight from the users array, so every change to that array must be followed by
   * updateTable.
   */
  private class Model extends TableModel
  {
    public int getColumnCount() { return 4; }

    public String getColumnName(int col)
    {
      switch(col)
      {
        case 0: return "Username";
        case 1: return "Full Name";
        case 2: return "Enabled";
        case 3: return "Expires";
        default: throw new IllegalArgumentException("Unexpected column: "+col);
      }
    }

    public int getRowCount()
    {
      // A null array, before loading, gives an empty table.
      if (users == null) return 0;
      return users.length;
    }

    public Object getValueAt(int row, int col)
    {
      switch(col)
      {
        case 0:
          return SlotPath.unescape(users[row].getName());
        case 1:
          return users[row].getFullName();
        case 2:
          if (users[row].getEnabled()) return "Yes";
          else return "No";
        case 3:
          // A null expiration shows as "Never"; otherwise the expiration value is returned.
          if (users[row].getExpiration().isNull()) return "Never";
          else return users[row].getExpiration();
        default: throw new IllegalArgumentException("Unexpected column: "+col);
      }
    }

  }

  private class Controller extends TableController
  {
    protected void backgroundPopup(BMouseEvent e)
    {
      BMenu menu = new BMenu();
      menu.add(null, new CmdAdd());
      // The background menu offers Delete only when rows are selected.
      if (table.getSelection().getRowCount() > 0)
      {
        menu.add(null, new CmdDelete());
      }
      menu.open(getTable(), e.getX(), e.getY());
    }

    protected void cellDoubleClicked(BMouseEvent e, int r, int c)
    {
      doEditRow();
    }

    protected void cellPopup(BMouseEvent e, int row, int column)
    {
      BMenu menu = new BMenu();
      
      // Edit needs exactly one selected row; Add and Delete are always offered on a cell.
      if( table.getSelection().getRowCount() == 1)
        menu.add(null, new CmdEdit());              
      
      menu.add(null, new CmdAdd());
      menu.add(null, new CmdDelete());
      menu.open(getTable(), e.getX(), e.getY());
    }
    
    @Override
    public void mousePressed(BMouseEvent ev)
    {
      // Repeated on press and release so the Edit button follows selection changes made by either
      // handler.
      if( table.getSelection().getRowCount() == 1)
        butEdit.setEnabled(true);
      else
        butEdit.setEnabled(false);

      super.mousePressed(ev);
    }
    
    @Override
    public void mouseReleased(BMouseEvent ev)
    {
      if( table.getSelection().getRowCount() == 1)
        butEdit.setEnabled(true);
      else
        butEdit.setEnabled(false);
        
      super.mouseReleased(ev);
    }
  }

  /**
   * A fresh command is built for each menu and button; doInvoke calls the matching do method and
   * returns no artifact.
   */
  private class CmdAdd extends Command
  {
    CmdAdd()
    {
      super(BPropertyManagerList_Orig.this, "Add", imgAdd, null, null);
    }

    public CommandArtifact doInvoke()
    {
      doAddRow();
      return null;
    }
  }

  private class CmdDelete extends Command
  {
    CmdDelete()
    {
      super(BPropertyManagerList_Orig.this, "Delete", imgDelete, null, null);
    }

    public CommandArtifact doInvoke()
    {
      doDeleteRows();
      return null;
    }
  }

  private class CmdEdit extends Command
  {
    CmdEdit()
    {
      super(BPropertyManagerList_Orig.this, "Edit", imgEdit, null, null);
    }

    public CommandArtifact doInvoke()
    {
      doEditRow();
      return null;
    }
  }
  
  /////////////////////////////////////////////////////////////////
  //  Attributes
  /////////////////////////////////////////////////////////////////

  final static BImage imgAdd = BImage.make(BIcon.std("add.png"));
  final static BImage imgDelete = BImage.make(BIcon.std("delete.png"));
  final static BImage imgEdit = BImage.make(BIcon.std("edit.png"));

  /**
   * makeTable and doLoadValue fill these fields; they stay null until the view loads.
   */
  BButton butAdd;
  BButton butEdit;
  BButton butDel;
  BTbsUser[] users;
  BTable table;
  BTenantBilling owner;
}
