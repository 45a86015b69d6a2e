// Stand-in for the host framework: the record capacity of a history (only unlimited here).
package javax.baja.history;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BCapacity
  extends BSimple
{
  public static final BCapacity UNLIMITED = new BCapacity();

  private BCapacity() {}

  /**
   * Ignores the text in this stub, unlike the framework's BCapacity, which also decodes limited
   * capacities.
   */
  public BObject decodeFromString(String s) { return UNLIMITED; }

  public String toString() { return "unlimited"; }
}
