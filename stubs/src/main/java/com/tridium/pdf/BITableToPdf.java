// Stand-in for the host framework: the PDF exporter agent of tables.
package com.tridium.pdf;

import javax.baja.pdf.BPdfExporter;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BITableToPdf
  extends BPdfExporter
{
  public static final Type TYPE = Sys.loadType(BITableToPdf.class);
}
