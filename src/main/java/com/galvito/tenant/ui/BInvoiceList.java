package com.galvito.tenant.ui;

import com.galvito.tenant.BInvoice;
import com.galvito.tenant.BInvoices;
import com.tridium.hx.px.BHxWidgetShell;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BHyperlinkLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.BWbEditor;

/**
 * Grid of hyperlinks, one per invoice under the current BInvoices, each opening that invoice's
 * Invoice view.
 */
public class BInvoiceList extends BGridPane {
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "columnCount"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code columnCount} property.
	 * 
	 * @see #getColumnCount
	 * @see #setColumnCount
	 */
	public static final Property columnCount = newProperty(0, 1, null);

	/**
	 * Get the {@code columnCount} property.
	 * 
	 * @see #columnCount
	 */
	public int getColumnCount() {
		return getInt(columnCount);
	}

	/**
	 * Set the {@code columnCount} property.
	 * 
	 * @see #columnCount
	 */
	public void setColumnCount(int v) {
		setInt(columnCount, v, null);
	}

	////////////////////////////////////////////////////////////////
	// Property "invoiceTemplate"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code invoiceTemplate} property.
	 * 
	 * @see #getInvoiceTemplate
	 * @see #setInvoiceTemplate
	 */
	public static final Property invoiceTemplate = newProperty(0, makeInvoiceTemplate(), null);

	/**
	 * Get the {@code invoiceTemplate} property.
	 * 
	 * @see #invoiceTemplate
	 */
	public BHyperlinkLabel getInvoiceTemplate() {
		return (BHyperlinkLabel) get(invoiceTemplate);
	}

	/**
	 * Set the {@code invoiceTemplate} property.
	 * 
	 * @see #invoiceTemplate
	 */
	public void setInvoiceTemplate(BHyperlinkLabel v) {
		set(invoiceTemplate, v, null);
	}

	//
	// Type
	//

	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BInvoiceList.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	public void started() throws Exception {
		// Clears links from a previous start so restarting does not duplicate them.
		removeAll();

		BInvoices parent = get();

		BInvoice[] invoices = parent.getChildren(BInvoice.class);
		
		for (int i = 0; i < invoices.length; i++) {
			String s = invoices[i].getNavOrd().toString(null);
			// Each link is a deep copy of the hidden template so styling set on the template
			// carries over; visibility must be turned back on.
			BHyperlinkLabel l = (BHyperlinkLabel) getInvoiceTemplate().newCopy(true);
			l.setVisible(true);
			l.setText(invoices[i].getInvoiceNumber() + ": " + date(invoices[i].getStart()) + " To " + date(invoices[i].getEnd()));
			// Appending to the nav ord selects the Invoice view of that invoice.
			l.setOrd(BOrd.make(s + "|view:Invoice"));
			add(null, l);
		}
	}

	/**
	 * Walks up to the first Workbench editor or Hx shell and leases its target for 1 level and
	 * 1000 ms; null if neither is an ancestor.
	 */
	protected BInvoices get() {
		for (BComplex c = getParent(); c != null; c = c.getParent()) {
			if (c instanceof BWbEditor) {
				BInvoices ret = (BInvoices) ((BWbEditor) c).getCurrentValue();
				ret.lease(1, 1000);
				return ret;
			}
			if (c instanceof BHxWidgetShell) {
				BInvoices ret = (BInvoices) ((BHxWidgetShell) c).getActiveOrdTarget().get();
				ret.lease(1, 1000);
				return ret;
			}
		}
		return null;
	}
	
	private String date(BAbsTime t)
	{
		// Example output: "Jan 5, 2020" style, with the short month tag in the default locale.
		return 	t.getMonth().getShortDisplayTag (null) + " " + t.getDay() + ", " + t.getYear();
	}

	/**
	 * Hidden so the template itself never shows in the grid, only its copies.
	 */
	private static BHyperlinkLabel makeInvoiceTemplate() {
		BHyperlinkLabel ret = new BHyperlinkLabel();
		ret.setVisible(false);
		return ret;
	}
}
