/*
 * Builds an editor for one tenant user. Loading creates a sub-editor for each user property, lays
 * them out as labelled rows in a two-column grid, and links each sub-editor's change event to this
 * editor's modified state. Saving writes the sub-editors' values back into the same user object
 * that was loaded and returns it, so the caller decides whether that object is a copy. Save does
 * not write the manager flag; callers read it through isManager and turn it into a home page
 * themselves.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BTbsUser;
import com.tridium.workbench.role.BRoleFE;
import com.tridium.workbench.user.BExpirationFE;
import com.tridium.workbench.user.BUserPasswordFE;

import javax.baja.security.BPasswordAuthenticator;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.user.BUser;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BTbsUserFE
 */
public class BTbsUserFE extends BWbFieldEditor
{
	//region Type

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BTbsUserFE.class);

	//endregion Type

	public BBoolean isManager() throws Exception
	{
		// Reads the manager checkbox's current value. It only works after a load has created that
		// editor, and the cast relies on the editor having been built for a boolean property.
		return (BBoolean) manager.saveValue();
	}

	public void showManager(boolean show)
	{
		// Only doLoadValue reads this, so it must be set before loadValue to hide the manager row.
		showManager = show;
	}

	////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////

	BWbFieldEditor email;
	BWbFieldEditor enabled;
	BWbFieldEditor expiration;
	BWbFieldEditor fullName;
	BWbFieldEditor manager;
	BWbFieldEditor password;
	BWbFieldEditor roles;

	boolean showManager = true;
	/**
	 * Holds the object loaded last; doSaveValue writes into this object rather than into its value
	 * argument.
	 */
	BTbsUser user;

	////////////////////////////////////////////////////////////////
	// Plumbing
	////////////////////////////////////////////////////////////////

	@Override
	protected void doLoadValue( BObject value, Context cx )
	throws Exception
	{
		user = (BTbsUser) value;
		email = makeFor( user.get( BUser.email ), cx );
		email.loadValue( user.get( BUser.email ), cx );

		fullName = makeFor( user.get( BUser.fullName ), cx );
		fullName.loadValue( user.get( BUser.fullName ), cx );

		enabled = makeFor( user.get( BUser.enabled ), cx );
		enabled.loadValue( user.get( BUser.enabled ), cx );

		expiration = new BExpirationFE();
		expiration.loadValue( user.get( BUser.expiration ), cx );

		password = new BUserPasswordFE();
		// The password lives on the user's authenticator, which must be a password authenticator;
		// any other kind fails this cast and aborts the load.
		BPasswordAuthenticator auth = (BPasswordAuthenticator) user.get( BUser.authenticator );
		password.loadValue( auth.getPassword() );

		roles = new BRoleFE();
		roles.loadValue( user.get( BUser.roles ), cx );

		// Facets passed only with the roles row, naming the workbench and web editors to use for
		// it.
		BFacets fac = BFacets.make(
			new String[]
			{
				"fieldEditor", "uxFieldEditor"
			},
			new BString[]
			{
				BString.make( "wbutil:RoleFE" ), BString.make( "webEditors:RolesEditor" )
			}
		);

		// boolean editor; a user is a manager unless the home page is the suite home view
		manager = makeFor( user.get( BUser.enabled ), cx );
		// Example: a home page ending in view:SuiteHome gives false, and any other gives true; the
		// list view's Manager column applies the same test.
		boolean mgr = !user.getHomePage().toString( cx ).endsWith( "view:SuiteHome" );
		manager.loadValue( BBoolean.make( mgr ) );

		BGridPane gp = new BGridPane( 2 );
		gp.setColumnGap( 12 );
		gp.add( null, new BLabel( "Full Name" ) );
		gp.add( null, fullName );

		gp.add( null, new BLabel( "Email" ) );
		gp.add( null, email );

		gp.add( null, new BLabel( "Enabled" ) );
		gp.add( null, enabled );

		gp.add( null, new BLabel( "Expires" ) );
		gp.add( null, expiration );

		gp.add( null, new BLabel( "Password" ) );
		gp.add( null, password );

		gp.add( null, new BLabel( "Roles" ) );
		// The roles row is the only one added with facets; the other rows take defaults.
		gp.add( null, roles, 0, fac, null );

		if( showManager )
		{
			gp.add( null, new BLabel( "User Manager" ) );
			gp.add( null, manager );
		}

		setContent( gp );

		// A change in any of these sub-editors marks this whole editor modified.
		linkTo( fullName, pluginModified, setModified );
		linkTo( enabled, pluginModified, setModified );
		linkTo( email, pluginModified, setModified );
		linkTo( expiration, pluginModified, setModified );
		linkTo( password, pluginModified, setModified );
		linkTo( roles, pluginModified, setModified );

	}

	@Override
	protected BObject doSaveValue( BObject value, Context cx )
	throws Exception
	{
		user.set( BUser.fullName, (BValue) fullName.saveValue(), cx );
		user.set( BUser.email, (BValue) email.saveValue(), cx );
		user.set( BUser.expiration, (BValue) expiration.saveValue(), cx );
		user.set( BUser.enabled, (BValue) enabled.saveValue(), cx );
		BPasswordAuthenticator auth = (BPasswordAuthenticator) user.get( BUser.authenticator );
		auth.set( BPasswordAuthenticator.password, (BValue) password.saveValue(), cx );
		// The roles editor saves a single string, which is passed unchanged to setRoles.
		String newRoles = ( (BString) roles.saveValue() ).getString();
		user.setRoles( newRoles );
		return user;
	}

}
