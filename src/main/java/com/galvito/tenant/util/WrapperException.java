package com.galvito.tenant.util;

/**
 * Unchecked wrapper that carries a caught exception out of a method that declares none.
 */
public class WrapperException
  extends RuntimeException
{
  /**
   * The caught exception is kept as the cause, so callers can recover it with getCause().
   */
  public WrapperException(Exception cause)
  {
    super(cause);
  }
}
