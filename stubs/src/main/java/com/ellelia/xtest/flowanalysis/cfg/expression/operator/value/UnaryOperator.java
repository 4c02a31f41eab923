/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator.value;

import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.DecimalConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.IntegerConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.PrimitiveConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.Operator;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * An operator of one operand.
 */
public final class UnaryOperator extends Operator {

  public static final UnaryOperator PLUS = new UnaryOperator( "+" );
  public static final UnaryOperator MINUS = new UnaryOperator( "-" );
  public static final UnaryOperator NOT = new UnaryOperator( "!" );
  public static final UnaryOperator COMPLEMENT = new UnaryOperator( "~" );
  public static final UnaryOperator INCREMENT = new UnaryOperator( "++" );
  public static final UnaryOperator DECREMENT = new UnaryOperator( "--" );

  private UnaryOperator( String sSymbol ) {
    super( sSymbol );
  }

  /**
   * Folds the operator over a constant; null when the result is not a constant.
   */
  public PrimitiveConstant evaluate( PrimitiveConstant operand ) {
    Object value = operand.getValueObject();
    if( operand instanceof BooleanConstant ) {
      return this == NOT ? BooleanConstant.get( operand.getType(), !((BooleanConstant)operand).getValue() ) : null;
    }
    if( value instanceof BigInteger ) {
      BigInteger v = (BigInteger)value;
      BigInteger result = this == PLUS ? v : this == MINUS ? v.negate() : this == COMPLEMENT ? v.not()
        : this == INCREMENT ? v.add( BigInteger.ONE ) : this == DECREMENT ? v.subtract( BigInteger.ONE ) : null;
      return result == null ? null : IntegerConstant.get( operand.getType(), result );
    }
    if( value instanceof BigDecimal ) {
      BigDecimal v = (BigDecimal)value;
      BigDecimal result = this == PLUS ? v : this == MINUS ? v.negate() : this == INCREMENT ? v.add( BigDecimal.ONE )
        : this == DECREMENT ? v.subtract( BigDecimal.ONE ) : null;
      return result == null ? null : DecimalConstant.get( operand.getType(), result );
    }
    return null;
  }
}
