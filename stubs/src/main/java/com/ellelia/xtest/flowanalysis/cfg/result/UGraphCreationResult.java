/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.result;

import java.util.Collection;

public final class UGraphCreationResult {

  private UGraphCreationResult() {
  }

  public static IGraphCreationResult[] toArray( Collection<IGraphCreationResult> results ) {
    return results.toArray( new IGraphCreationResult[results.size()] );
  }
}
