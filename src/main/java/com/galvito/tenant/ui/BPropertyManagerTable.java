package com.galvito.tenant.ui;

import com.galvito.tenant.BTbsUser;
import com.tridium.workbench.user.BUserMgrTable;
import com.tridium.workbench.util.WbViewEventWorker;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BPropertyManagerTable is a user manager table that reloads itself when a
 * complex property of a tenant billing user changes.
 */
public class BPropertyManagerTable extends BUserMgrTable
{
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BPropertyManagerTable.class);

    public BPropertyManagerTable() {}

    /**
     * The model supplies the rows and columns; the no-argument constructor exists for type
     * loading.
     */
    public BPropertyManagerTable(MgrModel model)
    {
        super(model);
    }

    //region Component events

    @Override
    public void handleComponentEvent(BComponentEvent event)
    {
        switch (event.getId())
        {
            case BComponentEvent.PROPERTY_CHANGED:
            {  // If any of the complex properties of a user change, reload.  Might be too expensive
                // The slot is cast to Property unchecked; a non-property slot in a
                // property-changed event would throw here.
                Property prop = (Property)event.getSlot();

                System.out.println("CompEvent: " + prop);
                System.out.println("Comp: " + event.getSourceComponent());
                // Only complex-typed properties on a BTbsUser trigger a full reload; simple
                // property changes and other components take the normal incremental path.
                if(prop != null && prop.getType().is(BComplex.TYPE) && event.getSourceComponent() instanceof BTbsUser)
                {
                    // This will cause the table to be wiped out and rebuilt from the root using the new properties.
                    WbViewEventWorker.getInstance().reloadLater(this);
                }
                else
                {
                    // Otherwise just process as normal
                    super.handleComponentEvent(event);
                }
                break;
            }
            // All other event kinds are left to the base user table unchanged.
            default:
            {
                super.handleComponentEvent(event);
                break;
            }
        }
    }
    //endregion Component events
}
