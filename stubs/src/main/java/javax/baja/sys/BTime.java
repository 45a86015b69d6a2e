// Stand-in for the host framework: a time of day.
package javax.baja.sys;

public final class BTime
  extends BSimple
{
  public static BTime make(BAbsTime t) { return new BTime(t.getHour(), t.getMinute(), t.getSecond(), t.getMillisecond()); }

  private BTime(int hour, int min, int sec, int ms) { this.ms = ((hour * 60 + min) * 60 + sec) * 1000 + ms; }

  public int getHour() { return ms / 3600000; }

  public int getMinute() { return ms / 60000 % 60; }

  public int getSecond() { return ms / 1000 % 60; }

  public int getMillisecond() { return ms % 1000; }

  public int compareTo(BTime t) { return Integer.compare(ms, t.ms); }

  public boolean equals(Object o) { return o instanceof BTime && ((BTime)o).ms == ms; }

  public int hashCode() { return ms; }

  /**
   * Milliseconds are never written, so a round trip through decodeFromString drops them.
   */
  public String toString() { return String.format("%02d:%02d:%02d", getHour(), getMinute(), getSecond()); }

  /** Reads "HH:mm" or "HH:mm:ss", as toString writes it. */
  public BObject decodeFromString(String s)
  {
    String[] f = s.trim().split(":");
    return new BTime(Integer.parseInt(f[0]), Integer.parseInt(f[1]), f.length > 2 ? Integer.parseInt(f[2]) : 0, 0);
  }

  private final int ms;
}
