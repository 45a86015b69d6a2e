// Stand-in for the host framework: a list of ords.
package javax.baja.naming;

import javax.baja.sys.BSimple;

public final class BOrdList
  extends BSimple
{
  public static BOrdList make(BOrd ord) { return new BOrdList(ord); }

  private BOrdList(BOrd ord) { this.ord = ord; }

  public String toString() { return ord.toString(); }

  private final BOrd ord;
}
