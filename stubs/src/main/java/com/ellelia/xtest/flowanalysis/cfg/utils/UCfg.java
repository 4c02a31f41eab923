/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.utils;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over the results of graph building.
 */
public final class UCfg {

  private UCfg() {
  }

  /**
   * Calculates the identifier of each graph that was built.
   */
  public static void calculateIdentifiers( IGraphCreationResult[] aResults ) {
    for( IGraphCreationResult result : aResults ) {
      if( result.isSuccessful() && result.getGraph() != null ) {
        UCfgIdentifier.calculate( result.getGraph() );
      }
    }
  }

  /**
   * The graphs that were built, in the order of the results.
   */
  public static List<IMethodCfg> toCollection( IGraphCreationResult[] aResults ) {
    List<IMethodCfg> graphs = new ArrayList<IMethodCfg>();
    for( IGraphCreationResult result : aResults ) {
      if( result.isSuccessful() && result.getGraph() != null ) {
        graphs.add( result.getGraph() );
      }
    }
    return graphs;
  }
}
