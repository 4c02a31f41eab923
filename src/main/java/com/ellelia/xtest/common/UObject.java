package com.ellelia.xtest.common;

/**
 * Object helpers.
 */
public final class UObject
{
  private UObject()
  {}

  /**
   * @return true when both are null or the first equals the second
   */
  public static boolean equals( Object o1, Object o2 )
  {
    return o1 == null ? o2 == null : o1.equals( o2 );
  }
}
