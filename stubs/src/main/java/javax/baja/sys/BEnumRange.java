// Stand-in for the host framework: the values of a frozen enum by ordinal and tag.
package javax.baja.sys;

public class BEnumRange
  extends BSimple
{
  BEnumRange(BFrozenEnum[] values) { this.values = values; }

  public BFrozenEnum get(int ordinal, boolean strict)
  {
    for (BFrozenEnum e : values) if (e.getOrdinal() == ordinal) return e;
    if (strict) throw new IllegalArgumentException("No ordinal " + ordinal);
    return null;
  }

  public BFrozenEnum get(String tag)
  {
    for (BFrozenEnum e : values) if (e.getTag().equals(tag)) return e;
    throw new IllegalArgumentException("No tag " + tag);
  }

  private final BFrozenEnum[] values;
}
