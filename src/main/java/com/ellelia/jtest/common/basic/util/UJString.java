package com.ellelia.jtest.common.basic.util;

/**
 * String helpers.
 */
public final class UJString
{
  private UJString()
  {
  }

  /**
   * @return true for null and for ""
   */
  public static boolean isNullOrEmpty(String sValue)
  {
    return sValue == null || sValue.isEmpty();
  }
}
