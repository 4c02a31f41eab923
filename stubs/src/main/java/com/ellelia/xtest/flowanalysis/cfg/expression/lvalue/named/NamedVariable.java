/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named;

import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleLValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.INamedVariable;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A variable of a name and a type. Variables are distinct objects: two variables of the same name
 * in different scopes are different variables.
 */
public abstract class NamedVariable implements INamedVariable, ISimpleLValue {

  private final String _sName;
  private final IModelGeneralType _type;

  protected NamedVariable( String sName, IModelGeneralType type ) {
    _sName = sName;
    _type = type;
  }

  @Override
  public String getName() {
    return _sName;
  }

  @Override
  public IModelGeneralType getType() {
    return _type;
  }

  @Override
  public String toString() {
    return _sName;
  }
}
