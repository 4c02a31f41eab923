/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.exceptions;

import com.ellelia.xtest.language.api.IModelMethod;

/**
 * The graph of a method cannot be built.
 */
public class GraphCreationProblemException extends GraphCreationException {

  private static final long serialVersionUID = 1L;

  private final transient IModelMethod _method;

  public GraphCreationProblemException( IModelMethod method, String sMessage ) {
    super( sMessage );
    _method = method;
  }

  public GraphCreationProblemException( IModelMethod method, Throwable cause ) {
    super( String.valueOf( method ), cause );
    _method = method;
  }

  public IModelMethod getMethod() {
    return _method;
  }
}
