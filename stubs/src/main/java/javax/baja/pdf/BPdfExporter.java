// Stand-in for the host framework: an exporter writing its target as a PDF onto the export's stream (OpenPDF writes the PDF).
package javax.baja.pdf;

import java.io.OutputStream;

import javax.baja.file.ExportOp;
import javax.baja.sys.BObject;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfWriter;

public abstract class BPdfExporter
  extends BObject
{
  public abstract void export(ExportOp op) throws Exception;

  /** Writes a one-document PDF holding e onto out, leaving out open. */
  protected static void write(OutputStream out, Element e) throws Exception
  {
    Document doc = new Document();
    PdfWriter w = PdfWriter.getInstance(doc, out);
    w.setCloseStream(false);
    doc.open();
    w.setPageEmpty(false);
    doc.add(e);
    doc.close();
  }
}
