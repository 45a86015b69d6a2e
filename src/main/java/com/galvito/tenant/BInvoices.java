package com.galvito.tenant;

import com.galvito.tenant.util.BTbsObject;

import javax.baja.agent.BPxView;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.Array;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BInvoices holds the {@link com.galvito.tenant.BInvoice} objects of a
 * suite, each added as a property.
 * 
 * 
 * @see com.galvito.tenant.BInvoice
 * @see com.galvito.tenant.BInvoiceRecord
 *
 */
public class BInvoices
	extends BTbsObject
{

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

	/*-
   class Invoices
   {
   properties
   {
      @kodarotenant:Invoices px: PxView 
         default{[BPxView.make(BOrd.make("module://kodarotenant/px/Invoices.px"))]}
      OwnerInvoices: PxView 
         default{[BPxView.make(BOrd.make("module://kodarotenant/px/OwnerInvoices.px"))]}
   }
   actions
   {
      newInvoice()
      poll()
   }
   } 
	-*/

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////
	public static final String PX = "module://kodarotenant/px/";
	/**
	 * Slot for the *@kodarotenant:Invoices px* property.
	 */
	public static final Property Invoices = newProperty(0, new BPxView(BOrd.make(PX+"Invoices.px")),
														null);

	/**
	 * Get the {@code @kodarotenant:Invoices px} property.
	 * @see com.galvito.tenant.BInvoices#Invoices
	 */
	public BPxView getInvoices() { return (BPxView)get(Invoices); }

	/**
	 * Set the {@code @kodarotenant:Invoices px} property.
	 * @see com.galvito.tenant.BInvoices#Invoices
	 */
	public void setInvoices(BPxView v) { set(Invoices, v, null); }

	/**
	 * Slot for the {@code OwnerInvoices} property.
	 */
	public static final Property OwnerInvoices = 
				newProperty(0, new BPxView(BOrd.make(PX+"OwnerInvoices.px")), null);

	/**
	 * Get the {@code OwnerInvoices} property.
	 * @see com.galvito.tenant.BInvoices#OwnerInvoices
	 */
	public BPxView getOwnerInvoices() { return (BPxView)get(OwnerInvoices); }

	/**
	 * Set the {@code OwnerInvoices} property.
	 * @see com.galvito.tenant.BInvoices#OwnerInvoices
	 */
	public void setOwnerInvoices(BPxView v) { set(OwnerInvoices, v, null); }

////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////

	/**
	 * Slot for the *newInvoice* action.
	 * 
	 * @see com.galvito.tenant.BInvoices#newInvoice
	 */
	public static final Action newInvoice = newAction(2052, null);

	/** Invoke the <em>newInvoice</em> action. */
	public void newInvoice() { invoke(newInvoice, null, null); }

	/**
	 * Slot for the {@code poll} action.
	 * 
	 * @see com.galvito.tenant.BInvoices#poll
	 */
	public static final Action poll = newAction(2068, null);

	/** Invoke the <em>poll</em> action. */
	@Override
	public void poll() { invoke(poll, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

	@Override
	public Type getType() { return TYPE; }
	/**
	 * Resolved once when the class loads; getType returns this shared instance.
	 */
	public static final Type TYPE = Sys.loadType(BInvoices.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

	@Override
	public BPollFrequency getPollFrequency()
	{
		// Invoices are only checked at the slow poll rate, so removal and auto invoicing can lag
		// by up to one slow cycle.
		return BPollFrequency.slow;
	}

	/** Invoked to create a new {@code BInvoice} object. */
	public void doNewInvoice()
	{
		// Assumes this component sits directly under a BSuite; any other parent makes the cast
		// fail.
		BSuite suite = (BSuite)getParent();
		suite.invoice();
	}

	/**
	 * On every doPoll remove {@code BInvoice} objects that are older than the tenants
	 * retention period, and auto invoice when the tenant's next invoice time has passed.
	 */
	public void doPoll(Context cx)
	{
		// Retention is measured in 31 day months, so 12 months keeps 372 days.
		long months = getTenant().getInvoiceRetentionMonths();
		// 86400000 ms per day times 31 days per month; 6 months gives 16070400000 ms.
		BRelTime time = BRelTime.make(months * 86400000L*31L);
		
		BAbsTime oldest = Clock.time().subtract(time);

		// remove old invoice objects
		Array toRemove = new Array(Property.class);
		// Properties are collected first and removed afterwards, because removing slots while the
		// cursor walks them would disturb the iteration.
		SlotCursor cursor = getProperties();
		while (cursor.next(BInvoice.class))
		{
			BInvoice invoice = (BInvoice)cursor.get();
			// An invoice is dropped only when its whole period ended before the cutoff.
			if (invoice.getEnd().isBefore(oldest))
				toRemove.add(cursor.property());
		}
		if (toRemove.size() > 0)
		{
			// Removed from last to first so earlier indices stay valid while slots are taken out.
			Property[] props = (Property[])toRemove.trim();
			for (int i = props.length; --i >= 0;)
				remove(props[i]);
			
			// remove old energy/cost records from graph
			BSuite suite = (BSuite)getParent();
			// History is cleared only when at least one invoice was removed, using the same cutoff
			// as the invoices.
			suite.clearOldHistory(oldest,cx);
		}


		// auto invoice now?
		BAbsTime now = Clock.time();
		// Triggers once the scheduled time has passed; the next invoice time has to advance
		// afterwards, or every later poll invoices again.
		if (getTenant().getAutoInvoice() && now.isAfter(getTenant().getNextInvoice().toAbsTime()))
		{
			getTenant().autoInvoiceNow();
		}
	}

}
