/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser;

/**
 * A path that a violation keeps: it does not change any more.
 */
public class FinishedFlowPath {

  private final FlowPath _path;

  public FinishedFlowPath( FlowPath path ) {
    _path = path;
  }

  public FlowPath getFlowPath() {
    return _path;
  }
}
