// Stand-in for the host framework: the PDF exporter of a px view (keeps the view).
package com.tridium.pdf;

import javax.baja.agent.BPxView;
import javax.baja.pdf.BPdfExporter;

public class BPxViewToPdf
  extends BPdfExporter
{
  public BPxViewToPdf(BPxView view) { this.view = view; }

  private final BPxView view;
}
