// Stand-in for the host framework: a label that links to an ord.
package javax.baja.ui;

import javax.baja.naming.BOrd;
import javax.baja.sys.Property;

public class BHyperlinkLabel
  extends BLabel
{
  public static final Property ord = newProperty(0, BOrd.NULL, null);

  public BHyperlinkLabel() {}

  public BOrd getOrd() { return (BOrd)get(ord); }

  public void setOrd(BOrd v) { set(ord, v, null); }
}
