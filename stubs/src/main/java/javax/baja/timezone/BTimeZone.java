// Stand-in for the host framework: a time zone, backed by the JDK's zone rules.
package javax.baja.timezone;

import java.time.ZoneId;
import java.util.TimeZone;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BTimeZone
  extends BSimple
{
  public static BTimeZone getLocal() { return new BTimeZone(TimeZone.getDefault().getID()); }

  public static BTimeZone getTimeZone(String id) { return new BTimeZone(id); }

  private BTimeZone(String id) { this.id = id; }

  public String getId() { return id; }

  public ZoneId toZoneId() { return ZoneId.of(id); }

  public BObject decodeFromString(String s) { return getTimeZone(s); }

  public boolean equals(Object o) { return o instanceof BTimeZone && ((BTimeZone)o).id.equals(id); }

  public int hashCode() { return id.hashCode(); }

  public String toString() { return id; }

  private final String id;
}
