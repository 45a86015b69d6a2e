/*
 * Table showing an invoice's line items. started installs Model, finds the invoice through the
 * enclosing workbench editor or Hx widget shell, and stores the line items component's
 * BInvoiceStrings children in entries. Model then answers every row and column query from that
 * array.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BInvoice;
import com.galvito.tenant.BInvoiceStrings;
import com.tridium.hx.px.BHxWidgetShell;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.BWbEditor;

public class BInvoiceLineItems
	extends BTable
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	//
	// Type
	//
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BInvoiceLineItems.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	public void started() throws Exception
	{
		// The model is installed before entries is filled; until then getRowCount reports 0.
		setModel (new Model ());
		BInvoice parent = get ();
		BComponent table = parent.getLineItems();
		// Only children of type BInvoiceStrings become rows, each in child order.
		entries = table.getChildren (BInvoiceStrings.class);
	}

	/**
	 * The first editor or shell ancestor supplies the invoice, leased with depth 1 for 1000 ms.
	 * With neither present it returns null, and started then throws on getLineItems.
	 */
	protected BInvoice get ()
	{
		for (BComplex c = getParent (); c != null; c = c.getParent ())
		{
			if (c instanceof BWbEditor)
			{
				BInvoice ret = (BInvoice) ((BWbEditor)c).getCurrentValue ();
				ret.lease (1, 1000);
				return ret;
			}
			if (c instanceof BHxWidgetShell)
			{
				BInvoice ret = (BInvoice) ((BHxWidgetShell)c).getActiveOrdTarget ().get ();
				ret.lease (1, 1000);
				return ret;
			}
		}
		return null;
	}
	
	/**
	 * Null until started runs.
	 */
	BInvoiceStrings[] entries;
	
	private class Model
		extends TableModel
	{
		public int getColumnCount()
		{
			// Must match the seven cases in getColumnName and getValueAt.
			return 7;
		}
		
		public String getColumnName(int col)
		{
			switch (col)
			{
				case 0:   return "Meter";
				case 1:   return "Scheduler";
				case 2:   return "Start";
				case 3:   return "End";
				case 4:   return "Quantity";
				case 5:   return "Rate";
				case 6:   return "Cost";
			}
			throw new IllegalArgumentException ("Unexpected column: " + col);
		}
			
		public int getRowCount()
		{
			if (entries == null) return 0;
			return entries.length;
		}
		
		/**
		 * The column index picks the BInvoiceStrings getter. A row outside 0..entries.length-1
		 * throws from the array access.
		 */
		public Object getValueAt(int row, int col)
		{
			switch (col)
			{
				case 0:   return entries[row].getMeter();
				case 1:   return entries[row].getUser();
				case 2:   return entries[row].getStart();
				case 3:   return entries[row].getEnd();
				case 4:   return entries[row].getQuantity();
				case 5:   return entries[row].getRate();
				case 6:   return entries[row].getCost();
			}
			throw new IllegalArgumentException ("Unexpected column: " + col);
		}
	}
}
