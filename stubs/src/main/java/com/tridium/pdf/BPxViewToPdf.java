// Stand-in for the host framework: the PDF exporter of a px view: the page decoded against the export target, its widgets' text in order (labels, grid rows).
package com.tridium.pdf;

import java.io.InputStream;

import javax.baja.agent.BPxView;
import javax.baja.file.BIFile;
import javax.baja.file.ExportOp;
import javax.baja.pdf.BPdfExporter;
import javax.baja.sys.BComponent;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.px.PxDecoder;

import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

public class BPxViewToPdf
  extends BPdfExporter
{
  public BPxViewToPdf(BPxView view) { this.view = view; }

  public void export(ExportOp op) throws Exception
  {
    BComponent target = op.getTarget().getComponent();
    BWidget page;
    try (InputStream in = ((BIFile)view.getPxFile().get(target)).getInputStream())
    {
      page = new PxDecoder(target.getNavOrd(), in).decodeDocument();
    }
    write(op.getOutputStream(), element(page));
  }

  /** A label is its text; a pane is a table of its children, one per cell, a grid pane's columnCount to a row. */
  private static Element element(BWidget w)
  {
    if (w instanceof BLabel) return new Phrase(((BLabel)w).getText());
    PdfPTable t = new PdfPTable(w instanceof BGridPane ? ((BGridPane)w).getColumnCount() : 1);
    t.setWidthPercentage(100);
    t.getDefaultCell().setBorder(Rectangle.NO_BORDER);
    for (BWidget kid : w.getChildren(BWidget.class))
    {
      Element e = element(kid);
      if (e instanceof PdfPTable)
      {
        PdfPCell cell = new PdfPCell((PdfPTable)e);
        cell.setBorder(Rectangle.NO_BORDER);
        t.addCell(cell);
      }
      else t.addCell((Phrase)e);
    }
    t.completeRow();
    return t;
  }

  private final BPxView view;
}
