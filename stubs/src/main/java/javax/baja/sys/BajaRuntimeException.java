// Stand-in for the host framework: base of the framework's unchecked exceptions.
package javax.baja.sys;

public class BajaRuntimeException
  extends RuntimeException
{
  public BajaRuntimeException(String msg) { super(msg); }

  public BajaRuntimeException(String msg, Throwable cause) { super(msg, cause); }
}
