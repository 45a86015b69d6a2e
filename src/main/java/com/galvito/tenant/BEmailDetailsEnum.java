/*
 * Declares a frozen enum with three fixed values, none, csv and pdf, whose ordinals are the
 * matching int constants; both make methods look up an existing instance through the enum range
 * reached from the none constant rather than creating new ones.
 */
package com.galvito.tenant;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BEmailDetailsEnum extends BFrozenEnum {

  public static final int NONE = 0;
  public static final int CSV = 1;
  public static final int PDF = 2;
  
  public static final BEmailDetailsEnum none = new BEmailDetailsEnum(NONE);
  public static final BEmailDetailsEnum csv = new BEmailDetailsEnum(CSV);
  public static final BEmailDetailsEnum pdf = new BEmailDetailsEnum(PDF);

  public static BEmailDetailsEnum make(int ordinal)  
  { return (BEmailDetailsEnum)none.getRange().get(ordinal, false); }

  public static BEmailDetailsEnum make(String tag)
  { return (BEmailDetailsEnum)none.getRange().get(tag); }

  /**
   * Private, so the three static constants are the only instances.
   */
  private BEmailDetailsEnum(int ordinal)
  { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEmailDetailsEnum.class);
  
}
