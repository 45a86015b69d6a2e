// Stand-in for the host framework: a value that can sit in a property slot.
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  public BValue newCopy(boolean exact) { return this; }
}
