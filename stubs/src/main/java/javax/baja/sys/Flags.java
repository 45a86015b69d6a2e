// Stand-in for the host framework: slot flag bits.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 0x1;
  public static final int ASYNC = 0x10;
  public static final int USER_DEFINED_1 = 0x10000000;

  public static boolean isUserDefined1(BComplex c, Slot s) { return (c.getFlags(s) & USER_DEFINED_1) != 0; }
}
