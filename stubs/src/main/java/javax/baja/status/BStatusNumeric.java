// Stand-in for the host framework: a numeric value with a status.
package javax.baja.status;

import javax.baja.sys.BDouble;
import javax.baja.sys.Property;

public class BStatusNumeric
  extends BStatusValue
{
  public static final Property value = newProperty(0, 0.0, null);

  public BStatusNumeric(double v) { this(v, BStatus.ok); }

  public BStatusNumeric(double v, BStatus s)
  {
    setDouble(value, v, null);
    setStatus(s);
  }

  public double getValue() { return getDouble(value); }

  public BDouble getValueValue() { return (BDouble)get(value); }
}
