package com.ellelia.xtest.common.math;

/**
 * Small arithmetic helpers.
 */
public final class UMath
{
  private UMath()
  {
  }

  /**
   * The percentage of num in total, rounded to the nearest integer; 0 when total is 0.
   */
  public static int roundedPercent( int num, int total )
  {
    return roundedPercent( (long)num, (long)total );
  }

  /**
   * The percentage of num in total, rounded to the nearest integer; 0 when total is 0.
   */
  public static int roundedPercent( long num, long total )
  {
    if( total == 0 ) {
      return 0;
    }
    return (int)Math.round( ( num * 100.0d ) / total );
  }

  /**
   * The smaller of the two values that are not negative (an index search gives -1 for "not
   * found"); -1 when both are negative.
   */
  public static int minPositive( int a, int b )
  {
    if( a < 0 ) {
      return b < 0 ? -1 : b;
    }
    if( b < 0 ) {
      return a;
    }
    return Math.min( a, b );
  }
}
