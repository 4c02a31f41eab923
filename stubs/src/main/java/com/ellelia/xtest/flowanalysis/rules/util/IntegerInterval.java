/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.util;

/**
 * A closed interval of whole numbers; Long.MIN_VALUE and Long.MAX_VALUE stand for no bound.
 */
public final class IntegerInterval {

  private final long _lMin;
  private final long _lMax;

  public IntegerInterval( long lMin, long lMax ) {
    if( lMin > lMax ) {
      throw new IllegalArgumentException( lMin + " > " + lMax );
    }
    _lMin = lMin;
    _lMax = lMax;
  }

  @Override
  public String toString() {
    return "[" + ( _lMin == Long.MIN_VALUE ? "-inf" : String.valueOf( _lMin ) ) + ", "
        + ( _lMax == Long.MAX_VALUE ? "inf" : String.valueOf( _lMax ) ) + "]";
  }
}
