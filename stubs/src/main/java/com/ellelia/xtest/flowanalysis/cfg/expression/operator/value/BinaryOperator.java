/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator.value;

import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.DecimalConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.IntegerConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.PrimitiveConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.Operator;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * An operator of two operands; a compound assignment ("+=") stands for its arithmetic operator.
 */
public class BinaryOperator extends Operator {

  public static final BinaryOperator PLUS = register( new BinaryOperator( "+" ) );
  public static final BinaryOperator MINUS = register( new BinaryOperator( "-" ) );
  public static final BinaryOperator TIMES = register( new BinaryOperator( "*" ) );
  public static final BinaryOperator DIVIDE = register( new BinaryOperator( "/" ) );
  public static final BinaryOperator REMAINDER = register( new BinaryOperator( "%" ) );
  public static final BinaryOperator LEFT_SHIFT = register( new BinaryOperator( "<<" ) );
  public static final BinaryOperator RIGHT_SHIFT_SIGNED = register( new BinaryOperator( ">>" ) );
  public static final BinaryOperator RIGHT_SHIFT_UNSIGNED = register( new BinaryOperator( ">>>" ) );
  public static final BinaryOperator AND = register( new BinaryOperator( "&" ) );
  public static final BinaryOperator OR = register( new BinaryOperator( "|" ) );
  public static final BinaryOperator XOR = register( new BinaryOperator( "^" ) );
  public static final BinaryOperator EQUAL = register( new BinaryOperator( "==" ) );
  public static final BinaryOperator NOT_EQUAL = register( new BinaryOperator( "!=" ) );
  public static final BinaryOperator CONDITIONAL_AND = register( new BinaryOperator( "&&" ) );
  public static final BinaryOperator CONDITIONAL_OR = register( new BinaryOperator( "||" ) );
  public static final BinaryOperator PLUS_ASSIGN = register( new BinaryOperator( "+=", PLUS ) );
  public static final BinaryOperator MINUS_ASSIGN = register( new BinaryOperator( "-=", MINUS ) );
  public static final BinaryOperator TIMES_ASSIGN = register( new BinaryOperator( "*=", TIMES ) );
  public static final BinaryOperator DIVIDE_ASSIGN = register( new BinaryOperator( "/=", DIVIDE ) );
  public static final BinaryOperator REMAINDER_ASSIGN = register( new BinaryOperator( "%=", REMAINDER ) );
  public static final BinaryOperator LEFT_SHIFT_ASSIGN = register( new BinaryOperator( "<<=", LEFT_SHIFT ) );
  public static final BinaryOperator RIGHT_SHIFT_SIGNED_ASSIGN = register( new BinaryOperator( ">>=", RIGHT_SHIFT_SIGNED ) );
  public static final BinaryOperator RIGHT_SHIFT_UNSIGNED_ASSIGN = register( new BinaryOperator( ">>>=", RIGHT_SHIFT_UNSIGNED ) );
  public static final BinaryOperator AND_ASSIGN = register( new BinaryOperator( "&=", AND ) );
  public static final BinaryOperator OR_ASSIGN = register( new BinaryOperator( "|=", OR ) );
  public static final BinaryOperator XOR_ASSIGN = register( new BinaryOperator( "^=", XOR ) );

  private final BinaryOperator _arithmetic;

  protected BinaryOperator( String sSymbol ) {
    super( sSymbol );
    _arithmetic = this;
  }

  private BinaryOperator( String sSymbol, BinaryOperator arithmetic ) {
    super( sSymbol );
    _arithmetic = arithmetic;
  }

  /**
   * Folds the operator over two constants; null when the result is not a constant (division by
   * zero, operands of other kinds).
   */
  public PrimitiveConstant evaluate( PrimitiveConstant left, PrimitiveConstant right ) {
    if( left instanceof BooleanConstant && right instanceof BooleanConstant ) {
      boolean l = ((BooleanConstant)left).getValue();
      boolean r = ((BooleanConstant)right).getValue();
      Boolean result = evaluateBoolean( l, r );
      return result == null ? null : BooleanConstant.get( left.getType(), result.booleanValue() );
    }
    Object lv = left.getValueObject();
    Object rv = right.getValueObject();
    if( !(lv instanceof Number) || !(rv instanceof Number) ) {
      return null;
    }
    if( lv instanceof BigInteger && rv instanceof BigInteger ) {
      return evaluateIntegers( left, (BigInteger)lv, (BigInteger)rv );
    }
    BigDecimal l = new BigDecimal( lv.toString() );
    BigDecimal r = new BigDecimal( rv.toString() );
    int cmp = l.compareTo( r );
    Boolean comparison = compare( cmp );
    if( comparison != null ) {
      return BooleanConstant.get( left.getType().getLanguageDialect().getPrimitiveBoolean(), comparison.booleanValue() );
    }
    PrimitiveConstant typed = lv instanceof BigDecimal ? left : right;
    BinaryOperator op = _arithmetic;
    if( op == PLUS ) {
      return DecimalConstant.get( typed.getType(), l.add( r ) );
    } else if( op == MINUS ) {
      return DecimalConstant.get( typed.getType(), l.subtract( r ) );
    } else if( op == TIMES ) {
      return DecimalConstant.get( typed.getType(), l.multiply( r ) );
    } else if( op == DIVIDE && r.signum() != 0 ) {
      return DecimalConstant.get( typed.getType(), l.divide( r, MathContext.DECIMAL64 ) );
    }
    return null;
  }

  private Boolean evaluateBoolean( boolean l, boolean r ) {
    BinaryOperator op = _arithmetic;
    if( op == CONDITIONAL_AND || op == AND ) {
      return l && r;
    } else if( op == CONDITIONAL_OR || op == OR ) {
      return l || r;
    } else if( op == XOR || op == NOT_EQUAL ) {
      return l != r;
    } else if( op == EQUAL ) {
      return l == r;
    }
    return null;
  }

  /**
   * The result of a comparison operator for the given comparison result, or null for other
   * operators.
   */
  Boolean compare( int cmp ) {
    if( this == EQUAL ) {
      return cmp == 0;
    } else if( this == NOT_EQUAL ) {
      return cmp != 0;
    }
    return null;
  }

  private PrimitiveConstant evaluateIntegers( PrimitiveConstant left, BigInteger l, BigInteger r ) {
    Boolean comparison = compare( l.compareTo( r ) );
    if( comparison != null ) {
      return BooleanConstant.get( left.getType().getLanguageDialect().getPrimitiveBoolean(), comparison.booleanValue() );
    }
    BigInteger result = null;
    BinaryOperator op = _arithmetic;
    if( op == PLUS ) {
      result = l.add( r );
    } else if( op == MINUS ) {
      result = l.subtract( r );
    } else if( op == TIMES ) {
      result = l.multiply( r );
    } else if( op == DIVIDE && r.signum() != 0 ) {
      result = l.divide( r );
    } else if( op == REMAINDER && r.signum() != 0 ) {
      result = l.remainder( r );
    } else if( op == AND ) {
      result = l.and( r );
    } else if( op == OR ) {
      result = l.or( r );
    } else if( op == XOR ) {
      result = l.xor( r );
    } else if( op == LEFT_SHIFT ) {
      result = l.shiftLeft( r.intValue() );
    } else if( op == RIGHT_SHIFT_SIGNED ) {
      result = l.shiftRight( r.intValue() );
    }
    return result == null ? null : IntegerConstant.get( left.getType(), result );
  }
}
