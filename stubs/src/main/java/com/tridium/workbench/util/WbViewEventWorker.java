// Stand-in for the host framework: reloads views after component events (headless: at once).
package com.tridium.workbench.util;

import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;

public class WbViewEventWorker
{
  public static WbViewEventWorker getInstance() { return INSTANCE; }

  /** A table is rebuilt: no row stays selected and the rows are read again. */
  public void reloadLater(BWidget w)
  {
    if (!(w instanceof BTable) || ((BTable)w).getModel() == null) return;
    ((BTable)w).getSelection().deselectAll();
    ((BTable)w).getModel().updateTable();
  }

  private static final WbViewEventWorker INSTANCE = new WbViewEventWorker();
}
