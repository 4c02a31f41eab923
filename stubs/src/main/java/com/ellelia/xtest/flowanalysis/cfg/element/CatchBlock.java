/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.scope.CatchBlockParameterScope;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * The entry of a catch block, reached by exceptional edges from the elements of its try block.
 */
public class CatchBlock extends ControlFlowElement {

  private final IModelGeneralType[] _aCaughtTypes;
  private final CatchBlockParameterScope _parameterScope;

  public CatchBlock( SourceLocation sourceLocation, long flags, IModelGeneralType[] aCaughtTypes,
                     CatchBlockParameterScope parameterScope ) {
    super( sourceLocation, flags );
    _aCaughtTypes = aCaughtTypes;
    _parameterScope = parameterScope;
  }

  public IModelGeneralType[] getCaughtTypes() {
    return _aCaughtTypes.clone();
  }

  public CatchBlockParameterScope getParameterScope() {
    return _parameterScope;
  }
}
