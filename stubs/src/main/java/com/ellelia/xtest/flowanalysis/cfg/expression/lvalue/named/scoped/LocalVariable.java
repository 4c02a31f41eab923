/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.scoped;

import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.NamedVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.VariableVisibilityScope;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A local variable declared in the source, visible in its scope.
 */
public class LocalVariable extends NamedVariable {

  private final VariableVisibilityScope _scope;
  private final long _flags;

  public LocalVariable( IModelGeneralType type, String sName, long flags, VariableVisibilityScope scope ) {
    super( sName, type );
    _flags = flags;
    _scope = scope;
  }

  public VariableVisibilityScope getScope() {
    return _scope;
  }
}
