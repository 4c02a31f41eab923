/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator.type;

import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.Operator;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * An operator over a type (such as the class literal of a type).
 */
public class TypeOperatorExpression implements IExpression {

  private final Operator _operator;
  private final ISimpleExpression[] _operands;
  private final IModelGeneralType _type;

  public TypeOperatorExpression( Operator operator, ISimpleExpression[] operands, IModelGeneralType type ) {
    _operator = operator;
    _operands = operands;
    _type = type;
  }

  @Override
  public String toString() {
    return _type + _operator.toString();
  }

  @Override
  public ISimpleExpression[] getValues() {
    return _operands.clone();
  }
}
