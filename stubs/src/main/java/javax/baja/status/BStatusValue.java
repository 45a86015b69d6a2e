// Stand-in for the host framework: a value with a status.
package javax.baja.status;

import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public abstract class BStatusValue
  extends BStruct
{
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus)get(status); }

  public void setStatus(BStatus s) { set(status, s, null); }

  public String toString(Context cx)
  {
    return get("value").toString(cx) + (getStatus().equals(BStatus.ok) ? "" : " {" + getStatus() + "}");
  }
}
