// Stand-in for the host framework: a text label; text and font are properties.
package javax.baja.ui;

import javax.baja.gx.BFont;
import javax.baja.sys.Property;

public class BLabel
  extends BWidget
{
  public static final Property text = newProperty(0, "", null);
  public static final Property font = newProperty(0, BFont.DEFAULT, null);

  public BLabel() {}

  public BLabel(String s) { setText(s); }

  public BLabel(String s, BFont f)
  {
    setText(s);
    set(font, f, null);
  }

  public String getText() { return getString(text); }

  public void setText(String s) { setString(text, s, null); }
}
