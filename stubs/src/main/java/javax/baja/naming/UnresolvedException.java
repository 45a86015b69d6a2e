// Stand-in for the host framework: an ord that names nothing.
package javax.baja.naming;

import javax.baja.sys.BajaRuntimeException;

public class UnresolvedException
  extends BajaRuntimeException
{
  public UnresolvedException(String msg) { super(msg); }
}
