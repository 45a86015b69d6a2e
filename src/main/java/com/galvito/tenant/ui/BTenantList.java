/*
 * Shows a tenant's users as a table and lets the operator add, delete and edit them. Loading keeps
 * the tenant and a snapshot array of its user children. The table model reads rows straight from
 * that array, so every change made through the tenant is followed by re-reading the children and
 * calling updateTable. Add, Edit and Delete are reachable from toolbar buttons and popup menus;
 * each is a Command that calls doAddRow, doEditRow or doDeleteRows. Editing works on a deep copy
 * in a BTbsUserFE dialog, sends the result to the tenant, then mirrors it onto the listed user.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BSuite;
import com.galvito.tenant.BTbsUser;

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
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.view.BWbComponentView;

/**
 * A view for listing and editing the users of a tenant.
 */
public class BTenantList extends BWbComponentView
{
	//region Action "deleteRows"

	/**
	 * Slot for the {@code deleteRows} action.
	 * @see #deleteRows()
	 */
	public static final Action deleteRows = newAction(0, null);

	/**
	 * Invoke the {@code deleteRows} action.
	 * @see #deleteRows
	 */
	public void deleteRows() { invoke(deleteRows, null, null); }

	//endregion Action "deleteRows"

	//region Type

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BTenantList.class);

	//endregion Type

	// /////////////////////////////////////////////////////////////////////////
	// Model
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Model
	 */
	private class Model extends TableModel
	{
		public Model()
		{
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.baja.ui.table.TableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount()
		{
			// Six columns, the last one "Manager".
			return 6;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.baja.ui.table.TableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName( int col )
		{
			switch( col )
			{
				case 0:
					return "Username";
				case 1:
					return "Full Name";
				case 2:
					return "Email";
				case 3:
					return "Enabled";
				case 4:
					return "Expires";
				case 5:
					return "Manager";
			}
			throw new IllegalArgumentException( "Unexpected column: " + col );
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.baja.ui.table.TableModel#getRowCount()
		 */
		@Override
		public int getRowCount()
		{
			if( users == null )
				return 0;
			return users.length;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.baja.ui.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt( int row, int col )
		{
			switch( col )
			{
				case 0:
					// Child names are stored slot-escaped, so the login is shown unescaped;
					// doAddRow escapes the name on the way in.
					return SlotPath.unescape( users[row].getName() );
				case 1:
					return users[row].getFullName();
				case 2:
					return users[row].getEmail();
				case 3:
					if( users[row].getEnabled() )
						return "Yes";
					return "No";
				case 4:
					// A null expiration means the account does not expire.
					if( users[row].getExpiration().isNull() )
						return "Never";
					return users[row].getExpiration();
				case 5:
					// Uses the same rule as the user editor: a home page ending in view:SuiteHome
					// means the user is not a manager.
					if( users[row].getHomePage().toString( null ).endsWith( "view:SuiteHome" ) )
						return "No";

					return "Yes";
			}
			throw new IllegalArgumentException( "Unexpected column: " + col );
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Controller
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Controller
	 */
	private class Controller extends TableController
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * javax.baja.ui.table.TableController#backgroundPopup(javax.baja.ui.event
		 * .BMouseEvent)
		 */
		@Override
		protected void backgroundPopup( BMouseEvent e )
		{
			BMenu menu = new BMenu();
			menu.add( null, new CmdAdd() );
			// Add is always offered, while Delete appears only when at least one row is selected.
			if( table.getSelection().getRowCount() > 0 )
				menu.add( null, new CmdDelete() );
			menu.open( getTable(), e.getX(), e.getY() );
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * javax.baja.ui.table.TableController#cellDoubleClicked(javax.baja.ui.event
		 * .BMouseEvent, int, int)
		 */
		@Override
		protected void cellDoubleClicked( BMouseEvent e, int r, int c )
		{
			doEditRow();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * javax.baja.ui.table.TableController#cellPopup(javax.baja.ui.event.BMouseEvent
		 * , int, int)
		 */
		@Override
		protected void cellPopup( BMouseEvent e, int row, int column )
		{
			BMenu menu = new BMenu();
			// Edit needs exactly one selected row, because doEditRow reads a single row index.
			if( table.getSelection().getRowCount() == 1 )
				menu.add( null, new CmdEdit() );
			menu.add( null, new CmdAdd() );
			menu.add( null, new CmdDelete() );
			menu.open( getTable(), e.getX(), e.getY() );
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.baja.ui.table.TableController#mousePressed(javax.baja.ui.
		 * event.BMouseEvent)
		 */
		@Override
		public void mousePressed( BMouseEvent e )
		{
			// The Edit button is enabled only when exactly one row is selected, matching the rule
			// for the Edit popup item.
			if( table.getSelection().getRowCount() == 1 )
				butEdit.setEnabled( true );
			else
				butEdit.setEnabled( false );
			super.mousePressed( e );
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * javax.baja.ui.table.TableController#mouseReleased(javax.baja.ui.event
		 * .BMouseEvent)
		 */
		@Override
		public void mouseReleased( BMouseEvent e )
		{
			if( table.getSelection().getRowCount() == 1 )
				butEdit.setEnabled( true );
			else
				butEdit.setEnabled( false );
			super.mouseReleased( e );
		}
	}

	////////////////////////////////////////////////////////////////
	// Commands
	////////////////////////////////////////////////////////////////

	/**
	 * CmdAdd
	 */
	private class CmdAdd extends Command
	{
		CmdAdd()
		{
			// Each command is built against this view, and a new instance is made for every menu
			// and button.
			super( BTenantList.this, "Add", imgAdd, null, null );
		}

		@Override
		public CommandArtifact doInvoke()
		{
			doAddRow();
			return null;
		}
	}

	/**
	 * CmdDelete
	 */
	private class CmdDelete extends Command
	{
		CmdDelete()
		{
			super( BTenantList.this, "Delete", imgDelete, null, null );
		}

		@Override
		public CommandArtifact doInvoke()
		{
			doDeleteRows();
			return null;
		}
	}

	/**
	 * CmdEdit
	 */
	private class CmdEdit extends Command
	{
		CmdEdit()
		{
			super( BTenantList.this, "Edit", imgEdit, null, null );
		}

		@Override
		public CommandArtifact doInvoke()
		{
			doEditRow();
			return null;
		}
	}

	////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////

	static final BImage imgAdd = BImage.make( BIcon.std( "add.png" ) );
	static final BImage imgDelete = BImage.make( BIcon.std( "delete.png" ) );
	static final BImage imgEdit = BImage.make( BIcon.std( "edit.png" ) );

	/**
	 * The controller and doDeleteRows toggle butEdit; the other two buttons stay enabled.
	 */
	BButton butAdd, butEdit, butDel;
	/**
	 * Snapshot of the tenant's user children. Table row indexes are indexes into this array, so it
	 * must be refreshed after any add, delete or reload.
	 */
	BTbsUser[] users;
	BTable table;
	BSuite tenant;

	////////////////////////////////////////////////////////////////
	// Action
	////////////////////////////////////////////////////////////////

	public void doAddRow()
	{
		final BTextField text = new BTextField();
		text.setVisibleColumns( 20 );
		BFlowPane fp = new BFlowPane();
		fp.add( null, new BLabel( "Login:" ) );
		fp.add( null, text );
		fp.computePreferredSize();

		BConstrainedPane cp = new BConstrainedPane();
		// The dialog content is padded by 10 units each way beyond the flow pane's preferred size.
		cp.setMinHeight( fp.getPreferredHeight() + 10 );
		cp.setMinWidth( fp.getPreferredWidth() + 10 );
		cp.setContent( fp );

		// 3 = OK and Cancel buttons, 1 = OK pressed
		int ret = BDialog.open( this, "New User", cp, 3 );
		if( ret == 1 )
		{
			try
			{
				// The typed login is slot-escaped so it can serve as a child name, and the same
				// escaped string is used afterwards to find the new row.
				String name = SlotPath.escape( text.getText() );
				tenant.addUser( BString.make( name ) );
				// The selection is cleared before the array is replaced, so no old index points at
				// a different user.
				table.getSelection().deselectAll();
				users = tenant.getUsers().getChildren( BTbsUser.class );
				table.getModel().updateTable();

				int i = users.length;
				// Scans from the last row down; any match is selected and opened in the edit
				// dialog straight away.
				while( --i >= 0 )
					if( users[i].getName().equals( name ) )
					{
						table.getSelection().select( i );
						doEditRow();
					}

			} catch( Exception x )
			{
				// For Baja runtime errors, the cause's message is shown instead of the wrapper's, if there is one.
				if( x instanceof BajaRuntimeException )
					BDialog.error( this, "Error", ( x.getCause() == null ? x : x.getCause() ).getMessage(), x );
				else
					BDialog.error( this, "Error", x.toString(), x );
			}
		}
	}

	public void doDeleteRows()
	{
		// All selected indexes refer to the current array, so every removal happens before the
		// array is reloaded; for example, selecting rows 1 and 3 removes users[1] and users[3] by
		// name.
		int[] r = table.getSelection().getRows();
		if( r == null || r.length == 0 )
			return;

		for( int i = 0; i < r.length; i++ )
			tenant.removeUser( BString.make( users[r[i]].getName() ) );

		table.getSelection().deselectAll();
		users = tenant.getUsers().getChildren( BTbsUser.class );
		table.getModel().updateTable();
		// Recomputes the Edit button state now that the selection has been cleared.
		if( table.getSelection().getRowCount() == 1 )
			butEdit.setEnabled( true );
		else
			butEdit.setEnabled( false );
	}

	public void doEditRow()
	{
		// Requires one selected row. The deep copy lets the dialog be cancelled without touching
		// the listed user.
		BTbsUser user = users[table.getSelection().getRow()];
		user = (BTbsUser) user.newCopy( true );
		
		String roles = user.getRoles();
		// Ensures the tenantEyeSuiteUser role is in the comma-separated list: roles of admin
		// become admin,tenantEyeSuiteUser, empty roles become just tenantEyeSuiteUser, and a list
		// already containing that text is left as it is.
		if (!roles.contains( "tenantEyeSuiteUser" ))
		{
			if( !roles.isEmpty() )
				roles += ",";
			roles += "tenantEyeSuiteUser" ;
		}
		user.setRoles(  roles );
		
		
		BTbsUserFE fe = new BTbsUserFE();

		fe.loadValue( user );
		// 3 = OK and Cancel buttons, 1 = OK pressed
		int ret = BDialog.open( this, "Edit User", fe, 3 );
		if( ret == 1 )
		{
			try
			{
				

				// saveValue writes into the copy loaded above and returns it. The role rule is
				// applied again because the roles editor may have dropped the role.
				user = (BTbsUser) fe.saveValue();
				roles = user.getRoles();
				if (!roles.contains( "tenantEyeSuiteUser" ))
				{
					if( !roles.isEmpty() )
						roles += ",";
					roles += "tenantEyeSuiteUser" ;
				}
				user.setRoles(  roles );
				
				// The manager checkbox is not part of the saved user; the tenant turns its value
				// into a home page here.
				tenant.lease();
				user.setHomePage( tenant.getHomePage( fe.isManager() ) );

				// Uses the same selection index as at load time; the dialog call returns only once
				// the dialog is closed, so the index still names the edited user.
				BTbsUser tableUser = users[table.getSelection().getRow()];
				// The edited copy is sent under the listed user's name inside a throwaway parent
				// component.
				BComponent c = new BComponent();
				c.add( tableUser.getName(), user );
				tenant.updateUser( c);
				// After the tenant update, each field is copied onto the listed user, so the table
				// shows the new values without reloading the array.
				tableUser.setFullName( user.getFullName() );
				tableUser.setEmail( user.getEmail() );
				tableUser.setEnabled( user.getEnabled() );
				tableUser.setExpiration( user.getExpiration() );

				// Both authenticators must be password caches; any other kind fails the cast and
				// the error dialog is shown.
				BPasswordCache tableUserPw = (BPasswordCache) tableUser.getAuthenticator();
				BPasswordCache userPw = (BPasswordCache) user.getAuthenticator();
				tableUserPw.setPassword( userPw.getPassword() );
				
				roles = user.getRoles();
				if (!roles.contains( "tenantEyeSuiteUser" ))
				{
					if( !roles.isEmpty() )
						roles += ",";
					roles += "tenantEyeSuiteUser" ;
					user.setRoles(  roles );
				}
				

				user.setRoles( roles );
				tableUser.setRoles( user.getRoles() );

				tableUser.setHomePage( tenant.getHomePage( fe.isManager() ) );

				// Redraws the table from the mirrored listed users.
				table.getModel().updateTable();
			} catch( Exception x )
			{
				// Reports errors the same way as doAddRow.
				if( x instanceof BajaRuntimeException )
					BDialog.error( this, "Error", ( x.getCause() == null ? x : x.getCause() ).getMessage(), x );
				else
					BDialog.error( this, "Error", x.toString(), x );
			}
		}
	}

	////////////////////////////////////////////////////////////////
	// Plumbing
	////////////////////////////////////////////////////////////////

	@Override
	protected void doLoadValue( final BObject value, Context cx ) throws Exception
	{
		tenant = (BSuite) value;
		// Rows are the tenant's BTbsUser children, in child order.
		users = tenant.getUsers().getChildren( BTbsUser.class );
		setContent( makeTable() );
	}

	@Override
	protected BObject doSaveValue( final BObject value, Context cx ) throws Exception
	{
		// Returns the value unchanged, because the row commands have already pushed every edit to
		// the tenant.
		return value;
	}

	////////////////////////////////////////////////////////////////
	// Layout
	////////////////////////////////////////////////////////////////

	private BWidget makeTable()
	{
		BEdgePane ep = new BEdgePane();

		table = new BTable( new Model(), new Controller() );
		table.setOptionsButtonVisible( false );
		table.setVscrollBarVisible( true );
		ep.setCenter( table );

		// buttons
		butAdd = new BButton( new CmdAdd() );
		butAdd.setButtonStyle( BButtonStyle.toolBar );
		butAdd.setBackground( BBrush.makeImage( BImage.NULL ) );

		butEdit = new BButton( new CmdEdit() );
		butEdit.setButtonStyle( BButtonStyle.toolBar );
		butEdit.setBackground( BBrush.makeImage( BImage.NULL ) );
		// Starts disabled because no row is selected yet.
		butEdit.setEnabled( false );

		butDel = new BButton( new CmdDelete() );
		butDel.setButtonStyle( BButtonStyle.toolBar );
		butDel.setBackground( BBrush.makeImage( BImage.NULL ) );

		// Three equal-width centred cells, one for each button.
		BGridPane gp = new BGridPane( 3 );
		gp.setUniformColumnWidth( true );
		gp.setHalign( BHalign.center );
		gp.add( null, butAdd );
		gp.add( null, butEdit );
		gp.add( null, butDel );

		ep.setBottom( gp );

		return ep;
	}

}
