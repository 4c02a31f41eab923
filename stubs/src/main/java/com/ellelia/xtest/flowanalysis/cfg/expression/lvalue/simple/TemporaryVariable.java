/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple;

import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.named.NamedVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.VariableVisibilityScope;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A variable that the graph builder adds for an intermediate value. It lives in the scope where it
 * was made, or in the whole method when it has full scope life.
 */
public class TemporaryVariable extends NamedVariable {

  private final VariableVisibilityScope _scope;
  private boolean _bFullScopeLife;
  private SourceLocation _sourceLocation;

  public TemporaryVariable( String sName, IModelGeneralType type, VariableVisibilityScope scope ) {
    super( sName, type );
    _scope = scope;
  }

  public VariableVisibilityScope getScope() {
    return _scope;
  }

  public void setFullScopeLife() {
    _bFullScopeLife = true;
  }

  public void setSourceLocation( SourceLocation sourceLocation ) {
    _sourceLocation = sourceLocation;
  }
}
