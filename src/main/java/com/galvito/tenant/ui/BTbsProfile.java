/*
 * A workbench web profile that strips the shell down to the view alone: no side bar, no tools, and
 * a null status bar, menu bar, tool bar and locator bar.
 */
package com.galvito.tenant.ui;

import javax.baja.agent.AgentInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenuBar;
import javax.baja.ui.BToolBar;
import javax.baja.workbench.BWbLocatorBar;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.BWbStatusBar;
import javax.baja.workbench.web.BWbWebProfile;

/**
 * Profile used by the Tenant Billing System.
 */
public class BTbsProfile
    extends BWbWebProfile
{
    public BTbsProfile() {}
    public BTbsProfile(BWbShell shell) { super(shell); }

    public boolean hasSideBar() { return false; }
    public boolean hasTools()   { return false; }

    @Override
    public boolean hasView( BObject object, AgentInfo agentInfo )
    {
        // Answers true for every object and agent, so this profile filters out no view.
        return true;  // objects allowed to be opened in the workbench
    }

    @Override
    public BWbStatusBar makeStatusBar() { return null; }

    @Override
    public BMenuBar makeMenuBar()
    {
        return null;
    }

    @Override
    public BToolBar makeToolBar()
    {
        return null;
    }

    @Override
    public BWbLocatorBar makeLocatorBar()
    {
        return null;
    }

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BTbsProfile.class);
}
