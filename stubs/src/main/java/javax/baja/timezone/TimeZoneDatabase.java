// Stand-in for the host framework: the zones that the JDK knows.
package javax.baja.timezone;

import java.time.ZoneId;
import java.util.TreeSet;

public class TimeZoneDatabase
{
  public static TimeZoneDatabase get() { return INSTANCE; }

  public BTimeZone[] getTimeZones()
  {
    TreeSet<String> ids = new TreeSet<>(ZoneId.getAvailableZoneIds());
    return ids.stream().map(BTimeZone::getTimeZone).toArray(BTimeZone[]::new);
  }

  private static final TimeZoneDatabase INSTANCE = new TimeZoneDatabase();
}
