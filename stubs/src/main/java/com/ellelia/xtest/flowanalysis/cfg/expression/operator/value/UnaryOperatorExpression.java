/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator.value;

import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;

/**
 * A unary operator applied to a simple operand.
 */
public class UnaryOperatorExpression implements IExpression {

  private final UnaryOperator _operator;
  private final ISimpleExpression _operand;

  public UnaryOperatorExpression( UnaryOperator operator, ISimpleExpression operand ) {
    _operator = operator;
    _operand = operand;
  }

  public UnaryOperator getOperator() {
    return _operator;
  }

  @Override
  public String toString() {
    return _operator + "" + _operand;
  }

  @Override
  public ISimpleExpression[] getValues() {
    return new ISimpleExpression[] { _operand };
  }
}
