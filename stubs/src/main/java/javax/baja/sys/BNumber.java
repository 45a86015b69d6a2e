// Stand-in for the host framework: a numeric simple.
package javax.baja.sys;

public abstract class BNumber
  extends BSimple
{
  public abstract long getLong();

  public abstract double getDouble();
}
