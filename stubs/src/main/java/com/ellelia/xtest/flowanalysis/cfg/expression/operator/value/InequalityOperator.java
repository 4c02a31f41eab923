/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator.value;

/**
 * The ordering comparisons.
 */
public final class InequalityOperator extends BinaryOperator {

  public static final InequalityOperator LESS_THAN = register( new InequalityOperator( "<" ) );
  public static final InequalityOperator LESS_EQUAL = register( new InequalityOperator( "<=" ) );
  public static final InequalityOperator GREATER_THAN = register( new InequalityOperator( ">" ) );
  public static final InequalityOperator GREATER_EQUAL = register( new InequalityOperator( ">=" ) );

  private InequalityOperator( String sSymbol ) {
    super( sSymbol );
  }

  @Override
  Boolean compare( int cmp ) {
    if( this == LESS_THAN ) {
      return cmp < 0;
    } else if( this == LESS_EQUAL ) {
      return cmp <= 0;
    } else if( this == GREATER_THAN ) {
      return cmp > 0;
    }
    return cmp >= 0;
  }
}
