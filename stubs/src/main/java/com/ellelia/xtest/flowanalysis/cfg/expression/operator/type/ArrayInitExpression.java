/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.operator.type;

import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.provider.ArrayInitValueProvider;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A new array of a type with its dimensions and the provider of its initial elements.
 */
public class ArrayInitExpression implements IExpression {

  private final IModelGeneralType _type;
  private final ITyped[] _aDimensions;
  private final ArrayInitValueProvider _valueProvider;

  public ArrayInitExpression( IModelGeneralType type, ITyped[] aDimensions, ArrayInitValueProvider valueProvider ) {
    _type = type;
    _aDimensions = aDimensions;
    _valueProvider = valueProvider;
  }

  public IModelGeneralType getType() {
    return _type;
  }

  @Override
  public String toString() {
    return "new " + _type;
  }
}
