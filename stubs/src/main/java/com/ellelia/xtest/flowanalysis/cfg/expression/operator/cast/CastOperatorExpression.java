/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator.cast;

import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A value cast to a type.
 */
public class CastOperatorExpression implements IExpression {

  private final ISimpleExpression _operand;
  private final IModelGeneralType _type;

  public CastOperatorExpression( ISimpleExpression operand, IModelGeneralType type ) {
    _operand = operand;
    _type = type;
  }

  public IModelGeneralType getType() {
    return _type;
  }

  @Override
  public String toString() {
    return "(" + _type + ")" + _operand;
  }

  @Override
  public ISimpleExpression[] getValues() {
    return new ISimpleExpression[] { _operand };
  }
}
