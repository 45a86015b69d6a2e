// Stand-in for the host framework: an icon named by an ord; nothing is drawn here.
package javax.baja.sys;

public final class BIcon
  extends BSimple
{
  public static BIcon std(String name) { return new BIcon("module://icons/x16/" + name); }

  public static BIcon make(String ord) { return new BIcon(ord); }

  public static BIcon make(BIcon base, BIcon badge) { return new BIcon(base.ord + "\n" + badge.ord); }

  private BIcon(String ord) { this.ord = ord; }

  public String toString() { return ord; }

  private final String ord;
}
