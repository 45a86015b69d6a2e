// Stand-in for the host framework: a unit of measure, known by name only.
package javax.baja.units;

import javax.baja.sys.BSimple;

public final class BUnit
  extends BSimple
{
  /**
   * Any name makes a unit here; the framework looks names up in its unit database.
   */
  public static BUnit getUnit(String name) { return new BUnit(name); }

  private BUnit(String name) { this.name = name; }

  public String toString() { return name; }

  private final String name;
}
