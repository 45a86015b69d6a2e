// Stand-in for the host framework: a one-line text input; the text is a property.
package javax.baja.ui;

import javax.baja.sys.Property;

public class BTextField
  extends BWidget
{
  public static final Property text = newProperty(0, "", null);

  public BTextField() {}

  public void setVisibleColumns(int n) { columns = n; }

  public String getText() { return getString(text); }

  public void setText(String s) { setString(text, s, null); }

  private int columns;
}
