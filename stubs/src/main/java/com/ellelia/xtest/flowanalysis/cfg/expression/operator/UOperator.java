/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator;

import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.InequalityOperator;

public final class UOperator {

  public static final long EQUAL_NOT_EQUAL = BinaryOperator.EQUAL._id | BinaryOperator.NOT_EQUAL._id;

  private UOperator() {
  }

  /**
   * The binary or assignment operator of the given source symbol ("+", "<=", "+=", "="...), or
   * null for an unknown symbol.
   */
  public static Operator getOperator( String sSymbol ) {
    // loads the operator classes, which register their symbols
    if( BinaryOperator.PLUS == null || InequalityOperator.LESS_THAN == null ) {
      return null;
    }
    return Operator._BY_SYMBOL.get( sSymbol );
  }

  public static boolean isAnyOf( Operator operator, long operators ) {
    return operator != null && (operator._id & operators) != 0;
  }
}
