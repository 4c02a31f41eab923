/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.util;

public final class UIntegerInterval {

  /** The numbers from 0 up: the valid indexes of an array of unknown length. */
  public static final IntegerInterval ZERO_INFINITY_INTERVAL = new IntegerInterval( 0, Long.MAX_VALUE );

  private UIntegerInterval() {
  }
}
