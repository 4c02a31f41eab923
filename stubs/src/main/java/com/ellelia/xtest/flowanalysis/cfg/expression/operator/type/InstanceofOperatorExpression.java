/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator.type;

import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * Whether a value is an instance of a type.
 */
public class InstanceofOperatorExpression implements IExpression {

  private final ISimpleExpression _operand;
  private final IModelGeneralType _type;

  public InstanceofOperatorExpression( ISimpleExpression operand, IModelGeneralType type ) {
    _operand = operand;
    _type = type;
  }

  @Override
  public String toString() {
    return _operand + " instanceof " + _type;
  }

  @Override
  public ISimpleExpression[] getValues() {
    return new ISimpleExpression[] { _operand };
  }
}
