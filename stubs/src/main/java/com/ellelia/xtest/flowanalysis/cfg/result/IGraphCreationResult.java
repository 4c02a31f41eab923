/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.result;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.language.api.IModelMethod;

/**
 * The outcome of building one method's graph: the graph, or the exception that stopped it.
 */
public interface IGraphCreationResult {

  IGraphCreationResult[] EMPTY = new IGraphCreationResult[0];

  boolean isSuccessful();

  IModelMethod getMethod();

  /**
   * The graph; null when the build failed.
   */
  IMethodCfg getGraph();

  /**
   * The exception that stopped the build; null when it succeeded.
   */
  Throwable getException();
}
