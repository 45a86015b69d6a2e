// Stand-in for the host framework: the text name of a type (module:Name).
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Type;

public final class BTypeSpec
  extends BSimple
{
  public static final BTypeSpec NULL = new BTypeSpec("null");

  public static BTypeSpec make(Type t) { return new BTypeSpec(t.toString()); }

  private BTypeSpec(String s) { this.s = s; }

  public BObject decodeFromString(String s) { return new BTypeSpec(s); }

  public boolean equals(Object o) { return o instanceof BTypeSpec && ((BTypeSpec)o).s.equals(s); }

  public int hashCode() { return s.hashCode(); }

  public String toString() { return s; }

  private final String s;
}
