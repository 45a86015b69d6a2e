// Stand-in for the host framework: a pane giving its content (the "content" child) a minimum size.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BConstrainedPane
  extends BWidget
{
  public BConstrainedPane() {}

  public BConstrainedPane(BWidget content) { setContent(content); }

  /** Replaces the "content" child. */
  public void setContent(BWidget w)
  {
    if (get("content") != null) remove("content");
    if (w != null) add("content", w);
  }

  public void setMinWidth(double w) { minWidth = w; }

  public void setMinHeight(double h) { minHeight = h; }

  private double minWidth;
  private double minHeight;
}
