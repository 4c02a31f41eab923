/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.result;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationProblemException;
import com.ellelia.xtest.language.api.IModelMethod;

/**
 * A failed build of a method's graph.
 */
public class ExceptionGraphCreationResult implements IGraphCreationResult {

  private final GraphCreationProblemException _exception;

  public ExceptionGraphCreationResult( GraphCreationProblemException exception ) {
    _exception = exception;
  }

  @Override
  public boolean isSuccessful() {
    return false;
  }

  @Override
  public IModelMethod getMethod() {
    return _exception.getMethod();
  }

  @Override
  public IMethodCfg getGraph() {
    return null;
  }

  @Override
  public Throwable getException() {
    return _exception;
  }
}
