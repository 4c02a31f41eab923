/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.value;

import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A value of known type and unknown content.
 */
public class UnknownTypedValue extends Value implements ITyped {

  private final IModelGeneralType _type;

  public UnknownTypedValue( IModelGeneralType type ) {
    _type = type;
  }

  @Override
  public IModelGeneralType getType() {
    return _type;
  }

  @Override
  public String toString() {
    return "?" + _type;
  }
}
