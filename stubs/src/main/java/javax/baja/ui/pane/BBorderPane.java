// Stand-in for the host framework: a pane around one content widget (its "content" child).
package javax.baja.ui.pane;

import javax.baja.gx.BBrush;
import javax.baja.ui.BWidget;

public class BBorderPane
  extends BWidget
{
  public BBorderPane() {}

  public BBorderPane(BWidget content) { setContent(content); }

  /** Replaces the "content" child. */
  public void setContent(BWidget w)
  {
    if (get("content") != null) remove("content");
    if (w != null) add("content", w);
  }

  public void setFill(BBrush b) { fill = b; }

  private BBrush fill;
}
