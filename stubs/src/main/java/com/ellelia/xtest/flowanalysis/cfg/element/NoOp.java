/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

/**
 * An element that does nothing: a join point or a place holder (an empty branch, a case label).
 */
public class NoOp extends ControlFlowElement {

  public NoOp( SourceLocation sourceLocation, long flags ) {
    super( sourceLocation, flags );
  }
}
