// Stand-in for the host framework: an absolute time (millis since the epoch) in a time zone.
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.baja.timezone.BTimeZone;

public final class BAbsTime
  extends BSimple
{
  public static final BAbsTime NULL = new BAbsTime(0, BTimeZone.getTimeZone("UTC"));
  public static final BAbsTime DEFAULT = NULL;

  public static BAbsTime make(long millis) { return make(millis, BTimeZone.getLocal()); }

  public static BAbsTime make(long millis, BTimeZone tz) { return new BAbsTime(millis, tz); }

  public static BAbsTime make(int year, BMonth month, int day) { return make(year, month, day, 0, 0, 0, 0); }

  public static BAbsTime make(int year, BMonth month, int day, int hour, int min) { return make(year, month, day, hour, min, 0, 0); }

  public static BAbsTime make(int year, BMonth month, int day, int hour, int min, int sec, int ms)
  {
    return make(year, month, day, hour, min, sec, ms, BTimeZone.getLocal());
  }

  /** Time-of-day fields past their range carry over (minute 60 is the next hour). */
  public static BAbsTime make(int year, BMonth month, int day, int hour, int min, int sec, int ms, BTimeZone tz)
  {
    ZonedDateTime z = LocalDate.of(year, month.getOrdinal() + 1, day).atStartOfDay().plusHours(hour).plusMinutes(min)
      .plusSeconds(sec).plusNanos(ms * 1000000L).atZone(tz.toZoneId());
    return new BAbsTime(z.toInstant().toEpochMilli(), tz);
  }

  /** The date of date with the time of day of time, in date's zone. */
  public static BAbsTime make(BAbsTime date, BTime time)
  {
    return make(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute(), time.getSecond(), time.getMillisecond(), date.tz);
  }

  public static int getDaysInMonth(int year, BMonth month) { return YearMonth.of(year, month.getOrdinal() + 1).lengthOfMonth(); }

  private BAbsTime(long millis, BTimeZone tz)
  {
    this.millis = millis;
    this.tz = tz;
  }

  private ZonedDateTime zoned() { return Instant.ofEpochMilli(millis).atZone(tz.toZoneId()); }

  public long getMillis() { return millis; }

  public int getYear() { return zoned().getYear(); }

  public BMonth getMonth() { return BMonth.make(zoned().getMonthValue() - 1); }

  public int getDay() { return zoned().getDayOfMonth(); }

  public int getHour() { return zoned().getHour(); }

  public int getMinute() { return zoned().getMinute(); }

  public int getSecond() { return zoned().getSecond(); }

  public int getMillisecond() { return (int)Math.floorMod(millis, 1000L); }

  public BTimeZone getTimeZone() { return tz; }

  public boolean isBefore(BAbsTime t) { return millis < t.millis; }

  public boolean isAfter(BAbsTime t) { return millis > t.millis; }

  public boolean isNull() { return millis == 0; }

  public BAbsTime add(BRelTime r) { return new BAbsTime(millis + r.getMillis(), tz); }

  public BAbsTime subtract(BRelTime r) { return new BAbsTime(millis - r.getMillis(), tz); }

  /** The time from this time to t. */
  public BRelTime delta(BAbsTime t) { return BRelTime.make(t.millis - millis); }

  public BAbsTime nextDay() { return new BAbsTime(zoned().plusDays(1).toInstant().toEpochMilli(), tz); }

  public BAbsTime nextMonth() { return new BAbsTime(zoned().plusMonths(1).toInstant().toEpochMilli(), tz); }

  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }

  public int hashCode() { return Long.hashCode(millis); }

  public String encodeToString()
  {
    return isNull() ? "null" : zoned().format(DateTimeFormatter.ISO_ZONED_DATE_TIME);
  }

  public BObject decodeFromString(String s)
  {
    if (s.equals("null")) return NULL;
    ZonedDateTime z = ZonedDateTime.parse(s, DateTimeFormatter.ISO_ZONED_DATE_TIME);
    ZoneId id = z.getZone();
    return new BAbsTime(z.toInstant().toEpochMilli(), BTimeZone.getTimeZone(id.getId()));
  }

  public String toString() { return toString(null); }

  /** Text by the facets: timeFormat (YYYY, MMM, DD, h, mm, a, z ...), TimeZone, showTime, showSeconds, showTimeZone. */
  public String toString(Context cx)
  {
    if (isNull()) return "null";
    BFacets f = cx == null || cx.getFacets() == null ? BFacets.NULL : cx.getFacets();
    ZonedDateTime z = zoned();
    if (f.get("TimeZone") instanceof BTimeZone) z = z.withZoneSameInstant(((BTimeZone)f.get("TimeZone")).toZoneId());
    String pattern;
    if (f.get("timeFormat") != null) pattern = f.get("timeFormat").toString().replace('Y', 'y').replace('D', 'd');
    else
    {
      pattern = "dd-MMM-yy";
      if (f.getBoolean("showTime", true))
        pattern += f.getBoolean("showSeconds", true) ? " h:mm:ss a" : " h:mm a";
      if (f.getBoolean("showTimeZone", true)) pattern += " z";
    }
    return z.format(DateTimeFormatter.ofPattern(pattern, Locale.US));
  }

  private final long millis;
  private final BTimeZone tz;
}
