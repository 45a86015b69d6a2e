/*
 * Exports the invoice shown by the enclosing view to a PDF, then opens it with an external
 * command. started installs CmdExport, and clicking runs exportInvoice. exportInvoice finds the
 * invoice through get, publishes it in the static BConsolidatedMeters.invoice and renders the
 * invoice's export Px view into a temp file under the baja home. Any exception is printed and
 * reported in an error dialog.
 */
package com.galvito.tenant.ui;

import com.galvito.tenant.BInvoice;
import com.tridium.hx.px.BHxWidgetShell;
import com.tridium.pdf.BPxViewToPdf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.baja.agent.BPxView;
import javax.baja.file.ExportOp;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BComplex;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbEditor;

public class BInvoiceExportButton extends BButton {
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	//
	// Type
	//
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BInvoiceExportButton.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	public void started() throws Exception
	{
		super.started ();
		// Every start installs a fresh CmdExport, so a click always reaches exportInvoice.
		setCommand (new CmdExport (), false, false);
	}
	
	protected void exportInvoice()
	{
		BInvoice inv = get ();
		try
		{
			File bajaTemp = new File(Sys.getBajaHome(), "temp");
			bajaTemp.mkdirs();

			// The file is only removed when the JVM exits, so the viewer launched below can still
			// read it.
			File file = File.createTempFile ("temp", ".pdf", bajaTemp);
			file.deleteOnExit();
			BufferedOutputStream out = new BufferedOutputStream (new FileOutputStream (file));
			try
			{
				// Set before rendering, and shared by every export because the field is static.
				BConsolidatedMeters.invoice = inv;
				BPxView view = inv.getInvoiceExport();
				// The export target is the invoice's nav ord resolved against this button, and the
				// PDF bytes go to out.
				ExportOp op = ExportOp.make (inv.getNavOrd ().resolve (this), out);
				BPxViewToPdf exporter = new BPxViewToPdf (view);
				exporter.export (op);
			}
			finally
			{
				// Closed even when the export throws, and before the file is handed to the viewer.
				out.close();
			}

		   String path = formatPath(file);
			// The name is compared case-insensitively; every other value runs the Windows cmd
			// start command.
			if (System.getProperty("os.name").equalsIgnoreCase("linux"))
				Runtime.getRuntime().exec("gnome-open " + path);
		
			else 
				Runtime.getRuntime().exec("cmd.exe /c start " + path);
		}
		catch (Exception x)
		{
			x.printStackTrace ();
			BDialog.error (this, "Error", x.toString (), x);
		}
	}
	
	
	/**
	 * Walks up the parent chain, and the first workbench editor or Hx widget shell found supplies
	 * the invoice, leased with depth 1 for 1000 ms. Returns null when neither exists.
	 * exportInvoice then throws inside its try, which ends in the error dialog.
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
	 * Splits the canonical path at backslashes and quotes each segment containing a space, for
	 * example C:\My Docs\a.pdf becomes C:\"My Docs"\a.pdf.
	 */
	private static String formatPath ( File file )
		throws Exception
	{
		String path = "";
		String[] s = TextUtil.split ( file.getCanonicalPath (), '\\' );
		for (int i=0; i<s.length; i++)
		{
			if (i>0)
				path += "\\";

			if (s[i].indexOf ( " " ) != -1)
			   path += "\"" + s[i] + "\"";
			else path += s[i];
		}
		return path;
	}

	private class CmdExport extends Command
	{
		CmdExport()
		{
			super(BInvoiceExportButton.this, "Export Invoice");
		}
		public CommandArtifact doInvoke()
		{
			exportInvoice();
			return null;
		}
	}
}
