// Stand-in for the host framework: text with %slot% and %slot.slot% fields filled from a base object.
package javax.baja.util;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BFormat
  extends BSimple
{
  /** Replaces each %path% with the value at that slot path of base; %% is a percent sign; other text stays. */
  public static String format(String pattern, BObject base)
  {
    StringBuilder out = new StringBuilder();
    int i = 0;
    while (i < pattern.length())
    {
      int start = pattern.indexOf('%', i);
      int end = start < 0 ? -1 : pattern.indexOf('%', start + 1);
      if (end < 0)
      {
        out.append(pattern.substring(i));
        break;
      }
      out.append(pattern, i, start);
      String field = pattern.substring(start + 1, end);
      String value = field.isEmpty() ? "%" : resolve(base, field);
      out.append(value != null ? value : pattern.substring(start, end + 1));
      i = end + 1;
    }
    return out.toString();
  }

  private static String resolve(BObject base, String path)
  {
    BObject cur = base;
    for (String name : path.split("\\."))
    {
      if (!(cur instanceof BComplex)) return null;
      BComplex c = (BComplex)cur;
      cur = name.equals("parent") ? c.getParent() : c.get(name);
      if (cur == null) return name.equals("name") ? c.getName() : null;
    }
    return cur.toString(null);
  }

  private BFormat() {}
}
