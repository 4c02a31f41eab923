/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.simple;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * The length of an array.
 */
public final class ArrayLengthAccess implements ISimpleExpression, ITyped {

  private final IModelGeneralType _type;
  private final ILValue _array;

  public ArrayLengthAccess( IModelGeneralType type, ILValue array ) {
    _type = type;
    _array = array;
  }

  @Override
  public IModelGeneralType getType() {
    return _type;
  }

  @Override
  public String toString() {
    return _array + ".length";
  }
}
