// Stand-in for the host framework: a complex value with frozen properties only.
package javax.baja.sys;

public class BStruct
  extends BComplex
{
  public BStruct() {}
}
