// Stand-in for the host framework: an enum whose values are the class's static instances (tag = field name).
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class BFrozenEnum
  extends BSimple
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public BEnumRange getRange()
  {
    List<BFrozenEnum> all = new ArrayList<>();
    for (Field f : getClass().getFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || f.getType() != getClass()) continue;
      try
      {
        BFrozenEnum e = (BFrozenEnum)f.get(null);
        if (e == null) continue;
        if (e.tag == null) e.tag = f.getName();
        all.add(e);
      }
      catch (IllegalAccessException x) { throw new IllegalStateException(x); }
    }
    return new BEnumRange(all.toArray(new BFrozenEnum[0]));
  }

  public int getOrdinal() { return ordinal; }

  public String getTag()
  {
    if (tag == null) getRange();
    return tag;
  }

  public String getShortDisplayTag(Context cx)
  {
    String t = getTag();
    // The tag's first three letters, capitalised (january gives Jan); no lexicon is read.
    t = t.length() > 3 ? t.substring(0, 3) : t;
    return Character.toUpperCase(t.charAt(0)) + t.substring(1);
  }

  public BObject decodeFromString(String s) { return getRange().get(s); }

  public String toString() { return getTag(); }

  private final int ordinal;
  private String tag;
}
