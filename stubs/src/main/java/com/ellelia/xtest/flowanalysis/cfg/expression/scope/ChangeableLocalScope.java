/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.scope;

import com.ellelia.xtest.flowanalysis.cfg.expression.INamedVariable;
import com.ellelia.xtest.language.api.IModelMethod;

/**
 * A block scope into which the builder declares variables as it meets them.
 */
public class ChangeableLocalScope extends VariableVisibilityScope {

  public ChangeableLocalScope( IModelMethod method, VariableVisibilityScope enclosingScope ) {
    super( method, enclosingScope );
  }

  public void removeVariable( INamedVariable variable ) {
    _members.remove( variable.getName(), variable );
  }
}
