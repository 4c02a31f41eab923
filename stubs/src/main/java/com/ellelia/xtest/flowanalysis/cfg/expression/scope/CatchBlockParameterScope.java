/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.scope;

import com.ellelia.xtest.flowanalysis.cfg.expression.IParameter;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;

/**
 * The scope of a catch block: its one parameter, the caught exception.
 */
public class CatchBlockParameterScope extends ChangeableLocalScope {

  private final IParameter _parameter;

  public CatchBlockParameterScope( IModelMethod method, VariableVisibilityScope enclosingScope, String sName,
                                   IModelGeneralType type ) {
    super( method, enclosingScope );
    _parameter = new MethodParameterScope.Parameter( sName, type, 0 );
    _members.put( sName, _parameter );
  }

  public IParameter getParameter() {
    return _parameter;
  }
}
