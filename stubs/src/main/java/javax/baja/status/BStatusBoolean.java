// Stand-in for the host framework: a boolean value with a status.
package javax.baja.status;

import javax.baja.sys.Property;

public class BStatusBoolean
  extends BStatusValue
{
  public static final Property value = newProperty(0, false, null);

  public BStatusBoolean(boolean v) { this(v, BStatus.ok); }

  public BStatusBoolean(boolean v, BStatus s)
  {
    setBoolean(value, v, null);
    setStatus(s);
  }

  public boolean getValue() { return getBoolean(value); }

  public boolean getBoolean() { return getBoolean(value); }
}
