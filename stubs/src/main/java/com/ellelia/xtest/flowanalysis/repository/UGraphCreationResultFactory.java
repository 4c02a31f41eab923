/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.repository;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.language.api.IModelMethod;

/**
 * Makes the result of a successful graph build.
 */
public final class UGraphCreationResultFactory {

  private UGraphCreationResultFactory() {
  }

  public static IGraphCreationResult create( final IMethodCfg graph ) {
    return new IGraphCreationResult() {

      @Override
      public boolean isSuccessful() {
        return true;
      }

      @Override
      public IModelMethod getMethod() {
        return graph.getMethod();
      }

      @Override
      public IMethodCfg getGraph() {
        return graph;
      }

      @Override
      public Throwable getException() {
        return null;
      }
    };
  }
}
