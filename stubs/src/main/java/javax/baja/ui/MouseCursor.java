// Stand-in for the host framework: a mouse cursor shape.
package javax.baja.ui;

public final class MouseCursor
{
  public static final MouseCursor hand = new MouseCursor("hand");
  public static final MouseCursor normal = new MouseCursor("normal");

  private MouseCursor(String name) { this.name = name; }

  public String toString() { return name; }

  private final String name;
}
