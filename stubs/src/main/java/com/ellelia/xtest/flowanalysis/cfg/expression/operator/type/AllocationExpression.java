/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator.type;

import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A new object of a type (before its constructor runs).
 */
public class AllocationExpression implements IExpression {

  private final IModelGeneralType _type;
  private final ISimpleExpression _size;

  public AllocationExpression( IModelGeneralType type, ISimpleExpression size ) {
    _type = type;
    _size = size;
  }

  public IModelGeneralType getType() {
    return _type;
  }

  @Override
  public String toString() {
    return "new " + _type;
  }
}
