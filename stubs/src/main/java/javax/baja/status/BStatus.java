// Stand-in for the host framework: the status bits of a point value.
package javax.baja.status;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BStatus
  extends BSimple
{
  /**
   * This stub defines five status bits; the framework's BStatus also has alarm, overridden and
   * unacked-alarm bits.
   */
  public static final int DISABLED = 0x01;
  public static final int FAULT = 0x02;
  public static final int DOWN = 0x04;
  public static final int STALE = 0x10;
  public static final int NULL = 0x40;

  public static final BStatus ok = new BStatus(0);
  public static final BStatus nullStatus = new BStatus(NULL);
  public static final BStatus DEFAULT = ok;

  private BStatus(int bits) { this.bits = bits; }

  public boolean isValid() { return (bits & (DISABLED | FAULT | DOWN | STALE | NULL)) == 0; }

  public boolean isNull() { return (bits & NULL) != 0; }

  public BObject decodeFromString(String s) { return s.equals("null") ? nullStatus : new BStatus(Integer.parseInt(s, 16)); }

  public String encodeToString() { return Integer.toHexString(bits); }

  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }

  public int hashCode() { return bits; }

  public String toString() { return bits == 0 ? "ok" : isNull() ? "null" : "0x" + Integer.toHexString(bits); }

  private final int bits;
}
