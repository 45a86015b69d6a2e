// Stand-in for the host framework: a font (name and size); nothing is drawn with it.
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BFont
  extends BSimple
{
  public static final BFont DEFAULT = make("sans-serif", 12);

  public static BFont make(String name, double size) { return new BFont(name, size); }

  private BFont(String name, double size)
  {
    this.name = name;
    this.size = size;
  }

  public String getName() { return name; }

  public String toString() { return size + "pt " + name; }

  private final String name;
  private final double size;
}
