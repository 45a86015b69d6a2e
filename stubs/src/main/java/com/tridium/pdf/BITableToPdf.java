// Stand-in for the host framework: the PDF exporter agent of tables: the column names, then one row per table row.
package com.tridium.pdf;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.file.ExportOp;
import javax.baja.pdf.BPdfExporter;
import javax.baja.sys.BComplex;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.lowagie.text.pdf.PdfPTable;

public class BITableToPdf
  extends BPdfExporter
{
  public static final Type TYPE = Sys.loadType(BITableToPdf.class);

  public void export(ExportOp op) throws Exception
  {
    BITable table = (BITable)op.getTarget().get();
    Column[] cols = table.getColumns().list();
    PdfPTable t = new PdfPTable(Math.max(cols.length, 1));
    t.setWidthPercentage(100);
    for (Column c : cols) t.addCell(c.getName());
    TableCursor cursor = table.cursor();
    while (cursor.next())
    {
      BComplex row = (BComplex)cursor.get();
      for (Column c : cols) t.addCell(row.get(c.getName()).toString(null));
    }
    t.completeRow();
    write(op.getOutputStream(), t);
  }
}
