// Stand-in for the host framework: the id of a history, "/device/history" in text form.
package javax.baja.history;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BHistoryId
  extends BSimple
{
  public static final BHistoryId DEFAULT = new BHistoryId("", "");

  public static BHistoryId make(String device, String history) { return new BHistoryId(device, history); }

  private BHistoryId(String device, String history)
  {
    this.device = device;
    this.history = history;
  }

  public String encodeToString() { return device.isEmpty() && history.isEmpty() ? "null" : "/" + device + "/" + history; }

  /** Reads "/device/history"; "null" or "" gives DEFAULT. */
  public BObject decodeFromString(String s)
  {
    if (s == null || s.isEmpty() || s.equals("null")) return DEFAULT;
    String t = s.startsWith("/") ? s.substring(1) : s;
    int slash = t.indexOf('/');
    if (slash < 0) throw new IllegalArgumentException("Not a history id: " + s);
    return make(t.substring(0, slash), t.substring(slash + 1));
  }

  public boolean equals(Object o) { return o instanceof BHistoryId && ((BHistoryId)o).encodeToString().equals(encodeToString()); }

  public int hashCode() { return encodeToString().hashCode(); }

  public String toString() { return encodeToString(); }

  private final String device;
  private final String history;
}
