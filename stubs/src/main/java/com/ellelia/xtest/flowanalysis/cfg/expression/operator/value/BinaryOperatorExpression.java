/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator.value;

import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;

/**
 * A binary operator applied to two simple operands.
 */
public class BinaryOperatorExpression implements IExpression {

  private final BinaryOperator _operator;
  private final ISimpleExpression[] _operands;

  public BinaryOperatorExpression( BinaryOperator operator, ISimpleExpression left, ISimpleExpression right ) {
    this( operator, new ISimpleExpression[] { left, right } );
  }

  public BinaryOperatorExpression( BinaryOperator operator, ISimpleExpression[] operands ) {
    _operator = operator;
    _operands = operands;
  }

  public BinaryOperator getBinaryOperator() {
    return _operator;
  }

  @Override
  public String toString() {
    return _operands[0] + " " + _operator + " " + _operands[1];
  }

  @Override
  public ISimpleExpression[] getValues() {
    return _operands.clone();
  }
}
