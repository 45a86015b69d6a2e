// Stand-in for the host framework: a relative time (a duration in millis).
package javax.baja.sys;

public final class BRelTime
  extends BSimple
{
  public static final BRelTime DEFAULT = new BRelTime(0);
  public static final BRelTime HOUR = new BRelTime(3600000L);

  public static BRelTime make(long millis) { return new BRelTime(millis); }

  public static BRelTime makeMinutes(int minutes) { return new BRelTime(minutes * 60000L); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public long getMinutes() { return millis / 60000L; }

  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }

  public String encodeToString() { return String.valueOf(millis); }

  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime)o).millis == millis; }

  public int hashCode() { return Long.hashCode(millis); }

  public String toString()
  {
    long s = Math.abs(millis) / 1000;
    return (millis < 0 ? "-" : "") + String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
  }

  private final long millis;
}
