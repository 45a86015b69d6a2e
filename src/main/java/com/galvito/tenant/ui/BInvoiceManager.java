/*
 * Workbench manager for the BInvoice children of a BInvoices component. InvoiceModel restricts
 * rows to BInvoice and defines the columns. InvoiceController builds a six-button toolbar and
 * rebuilds the table's popup menu. init links table selection changes to the foobar action, whose
 * handler doFoobar stores the selection in selected and toggles five buttons, so it depends on
 * makeActionBar having created them. View, Recalculate and Email act on selected, Edit goes
 * through the controller, and New goes through the container.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BInvoice;
import com.galvito.tenant.BInvoices;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BInvoiceManager is the user interface for managing the invoices of a
 * BInvoices component.
 */
public class BInvoiceManager extends BAbstractManager {
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Action "foobar"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code foobar} action.
	 * 
	 * @see #foobar()
	 */
	public static final Action foobar = newAction(0, null);

	/**
	 * Invoke the {@code foobar} action.
	 * 
	 * @see #foobar
	 */
	public void foobar() {
		// By Baja's convention, invoking foobar runs doFoobar.
		invoke(foobar, null, null);
	}

	//
	// Type
	//

	@Override
	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BInvoiceManager.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	public void doFoobar() {
		// init turns off multiple selection, so this is the single selected invoice, or null when
		// nothing is selected.
		selected = (BInvoice) table.getSelectedComponent();
		if (selected != null) {
			// butNew is never toggled here and stays enabled.
			butDel.setEnabled(true);
			butEdit.setEnabled(true);
			butEmail.setEnabled(true);
			butRecalc.setEnabled(true);
			butView.setEnabled(true);
		}
		else
		{
			butDel.setEnabled(false);
			butEdit.setEnabled(false);
			butEmail.setEnabled(false);
			butRecalc.setEnabled(false);
			butView.setEnabled(false);
		}
	}

	////////////////////////////////////////////////////////////////
	// Lifecycle
	////////////////////////////////////////////////////////////////

	/*
	 * Links the table's selection changes to the foobar action, which
	 * enables or disables the selection-dependent buttons.
	 */
	protected void init() {
		// The table is fetched only after super.init has run.
		super.init();
		table = getModel().getTable();
		table.setMultipleSelection(false);
		// Every selection change in the table fires foobar, keeping the buttons in step with the
		// selection.
		linkTo(table, BMgrTable.selectionModified, foobar);
	}

	/**
	 * Get the invoices container being managed.
	 */
	protected BInvoices invoices() {
		// The manager's current value must be a BInvoices, or the cast throws.
		return (BInvoices) getCurrentValue();
	}

	////////////////////////////////////////////////////////////////
	// Implementation
	////////////////////////////////////////////////////////////////

	protected MgrController makeController() {
		// Supplies the controller that builds this manager's toolbar and popup.
		return new InvoiceController(this);
	}

	protected MgrModel makeModel() {
		return new InvoiceModel(this);
	}

	////////////////////////////////////////////////////////////////
	// Commands
	////////////////////////////////////////////////////////////////

	private class CmdDelete extends Command {
		CmdDelete() {
			super(BInvoiceManager.this, "Delete", imgDelete, null, null);
		}

		public CommandArtifact doInvoke() {
			try {
				// Delegates Delete to the base controller's command by index; a failure is shown to
				// the user.
				invokeCommand(4);
			} catch (Exception e) {
				BDialog.error(BInvoiceManager.this, "Error", e.toString(), e);
			}
			return null;
		}
	}

	private class CmdEdit extends Command {
		CmdEdit() {
			super(BInvoiceManager.this, "Edit", imgEdit, null, null);
		}

		public CommandArtifact doInvoke() {
			// The cast holds because makeController always returns an InvoiceController.
			InvoiceController ic = (InvoiceController) getController();
			ic.doEdit();
			return null;
		}
	}

	private class CmdEmail extends Command {
		CmdEmail() {
			super(BInvoiceManager.this, "Email", imgEmail, null, null);
		}

		public CommandArtifact doInvoke() {
			// selected comes from doFoobar, and the Email button is disabled while it is null.
			selected.sendEmail();
			return null;
		}
	}

	private class CmdNew extends Command {
		CmdNew() {
			super(BInvoiceManager.this, "New", imgNew, null, null);
		}

		public CommandArtifact doInvoke() {
			// Needs no selection, which is why the New button is never disabled.
			invoices().newInvoice();
			return null;
		}
	}

	private class CmdRecalc extends Command {
		CmdRecalc() {
			super(BInvoiceManager.this, "Recalculate", imgRecalc, null, null);

		}

		public CommandArtifact doInvoke() {
			selected.recalculate();
			return null;
		}
	}

	private class CmdView extends Command {
		CmdView() {
			super(BInvoiceManager.this, "View", imgView, null, null);
		}

		public CommandArtifact doInvoke() {
			try {
				BWbShell shell = (BWbShell) getShell();
				// Targets the OwnerInvoice view of the selected invoice's slot path.
				BOrd link = BOrd.make(selected.getSlotPathOrd(), "view:OwnerInvoice");
				shell.hyperlink(link);
			} catch (Exception e) {
				BDialog.error(BInvoiceManager.this, "Error", e.toString(), e);
			}
			return null;
		}
	}

	////////////////////////////////////////////////////////////////
	// InvoiceController
	////////////////////////////////////////////////////////////////

	private class InvoiceController extends MgrController {
		public InvoiceController(BInvoiceManager manager) {

			super(manager);
			// Clears the flags of the base controller's New command.
			newCommand.setFlags(0);
		}

		public void doEdit() {
			try {
				// edit is the base controller's edit command; failures are reported in a dialog.
				edit.doInvoke();
			} catch (Exception e) {
				BDialog.error(BInvoiceManager.this, "Error", e.toString(), e);
			}
		}

		public BWidget makeActionBar() {
			// Stored on the manager so doFoobar can toggle them. All buttons except New start
			// disabled until a row is selected.
			BInvoiceManager.this.butDel = new BButton(new CmdDelete());
			butDel.setButtonStyle(BButtonStyle.toolBar);
			butDel.setBackground(BBrush.makeImage(BImage.NULL));
			butDel.setEnabled(false);

			BInvoiceManager.this.butEdit = new BButton(new CmdEdit());
			butEdit.setButtonStyle(BButtonStyle.toolBar);
			butEdit.setBackground(BBrush.makeImage(BImage.NULL));
			butEdit.setEnabled(false);
			
			BInvoiceManager.this.butEmail = new BButton(new CmdEmail());
			butEmail.setButtonStyle(BButtonStyle.toolBar);
			butEmail.setBackground(BBrush.makeImage(BImage.NULL));
			butEmail.setEnabled(false);

			BInvoiceManager.this.butNew = new BButton(new CmdNew());
			butNew.setButtonStyle(BButtonStyle.toolBar);
			butNew.setBackground(BBrush.makeImage(BImage.NULL));
			
			BInvoiceManager.this.butRecalc = new BButton(new CmdRecalc());
			butRecalc.setButtonStyle(BButtonStyle.toolBar);
			butRecalc.setBackground(BBrush.makeImage(BImage.NULL));
			butRecalc.setEnabled(false);
			
			BInvoiceManager.this.butView = new BButton(new CmdView());
			butView.setButtonStyle(BButtonStyle.toolBar);
			butView.setBackground(BBrush.makeImage(BImage.NULL));
			butView.setEnabled(false);

			// Six columns so that all buttons sit in one row, in the order New, View, Edit,
			// Recalculate, Email, Delete.
			BGridPane gp = new BGridPane(6);
			gp.setHalign(BHalign.center);
			gp.add(null, butNew);
			gp.add(null, butView);
			gp.add(null, butEdit);
			gp.add(null, butRecalc);
			gp.add(null, butEmail);
			gp.add(null, butDel);

			return gp;
		}

		/**
		 * Takes the base popup and returns null when it has no actions submenu. Otherwise it keeps
		 * delete and edit, picks the Recalculate and Send Email items out of the submenu by
		 * display text, then rebuilds the menu as View, Edit, Recalculate, Send Email, Delete.
		 */
		public BMenu makePopup(BMgrTable t, ComponentTableSubject s, BMenu m) {
			m = super.makePopup(t, s, m);

			if (m.get("actions") == null)
				return null;

			BMenuItem del = (BMenuItem) m.get("delete");
			BMenuItem edit = (BMenuItem) m.get("mgr_edit");
			BMenuItem recalc = null;
			BMenuItem email = null;
			BMenu sub = m.getSubMenu("actions");
			BMenuItem[] items = sub.getMenuItems();
			int i = items.length;
			// The scan runs backward, so if two items share a label the one with the lower index
			// is kept.
			while (--i >= 0) {
				if (items[i].getText().equals("Recalculate"))
					recalc = items[i];
				else if (items[i].getText().equals("Send Email"))
					email = items[i];
			}
			// The wanted items were already saved in locals, since both menus are emptied here.
			sub.removeAll();
			m.removeAll();

			m.add("view", new BActionMenuItem(new CmdView ()));

			if (edit != null)
				m.add("mgr_edit", edit);

			if (recalc != null) {
				recalc.setImage(imgRecalc);
				m.add("recalculate", recalc);
			}

			if (email != null) {
				email.setImage(imgEmail);
				m.add("sendEmail", email);
			}

			m.add("delete", del);
			return m;
		}
	}

	////////////////////////////////////////////////////////////////
	// InvoiceModel
	////////////////////////////////////////////////////////////////

	static class InvoiceModel extends MgrModel {
		public InvoiceModel(BInvoiceManager manager) {
			super(manager);
		}

		/**
		 * Only BInvoice children become rows.
		 */
		public Type[] getIncludeTypes() {
			return (new Type[] { BInvoice.TYPE });
		}

		protected MgrColumn[] makeColumns() {
			int flags = 3;

			// start, end, adjustment and total use flag value 1; every other column uses the flags
			// value.
			return (new MgrColumn[] { new MgrColumn.Prop(BInvoice.account, flags),
					new MgrColumn.Prop(BInvoice.start, 1),
					new MgrColumn.Prop(BInvoice.end, 1),
					new MgrColumn.Prop(BInvoice.fee1, flags), new MgrColumn.Prop(BInvoice.fee2, flags),
					new MgrColumn.Prop(BInvoice.fee3, flags),
					new MgrColumn.Prop(BInvoice.adjustment, 1),
					new MgrColumn.Prop(BInvoice.minInvoice, flags), new MgrColumn.Prop(BInvoice.taxRate, flags),
					new MgrColumn.Prop(BInvoice.total, 1),
					new MgrColumn.Prop(BInvoice.comments1, flags),
					new MgrColumn.Prop(BInvoice.comments2, flags),
					new MgrColumn.Prop(BInvoice.comments3, flags),
					new MgrColumn.Prop(BInvoice.invoiceFrom, flags),
					new MgrColumn.Prop(BInvoice.invoiceCc, flags),
					new MgrColumn.Prop(BInvoice.invoiceBcc, flags),
					new MgrColumn.Prop(BInvoice.emailRecipients, flags)
			});
		}
	}

	////////////////////////////////////////////////////////////////
	// ImageSrc Consts
	////////////////////////////////////////////////////////////////

	static final BImage imgDelete = BImage.make(BIcon.std("delete.png"));

	/**
	 * Standard icons for the commands and for the popup's Recalculate and Send Email items.
	 */
	static final BImage imgEdit = BImage.make(BIcon.std("edit.png"));
	
	static final BImage imgEmail = BImage.make(BIcon.std("email.png"));

	static final BImage imgNew = BImage.make(BIcon.std("add.png"));

	static final BImage imgRecalc = BImage.make(BIcon.std("dollarBill.png"));

	static final BImage imgView = BImage.make(BIcon.std("view.png"));

	////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////

	BButton butDel;
	/**
	 * Assigned in makeActionBar and toggled by doFoobar.
	 */
	BButton butNew;
	BButton butEdit;
	BButton butEmail;
	BButton butRecalc;
	BButton butView;

	/**
	 * Last selection recorded by doFoobar, or null when none.
	 */
	BInvoice selected;
	/**
	 * Set in init and read by doFoobar.
	 */
	BMgrTable table;
}
