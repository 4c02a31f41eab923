package com.ellelia.xtest.common.math;

/**
 * Narrowing conversions.
 */
public final class NumberUtil
{
  private NumberUtil()
  {
  }

  /**
   * Keeps the low 16 bits of the value, as a cast does; callers check the round trip.
   */
  public static char trunc( int iValue )
  {
    return (char)iValue;
  }

  /**
   * Narrows the value to an int, clamped to the int range.
   */
  public static int trunc( long lValue )
  {
    if( lValue > Integer.MAX_VALUE ) {
      return Integer.MAX_VALUE;
    }
    if( lValue < Integer.MIN_VALUE ) {
      return Integer.MIN_VALUE;
    }
    return (int)lValue;
  }
}
