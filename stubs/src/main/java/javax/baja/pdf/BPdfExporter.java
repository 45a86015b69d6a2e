// Stand-in for the host framework: an exporter writing a PDF (plain for now: writes nothing).
package javax.baja.pdf;

import javax.baja.file.ExportOp;
import javax.baja.sys.BObject;

public class BPdfExporter
  extends BObject
{
  public void export(ExportOp op) throws Exception {}
}
