/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

/**
 * The entry or the exit of a method's graph. The exit is reached by normal edges (returns and the
 * end of the body) and by exceptional edges (exceptions that leave the method).
 */
public class GraphBoundary extends ControlFlowElement {

  private final boolean _bEntry;

  public GraphBoundary( SourceLocation sourceLocation, boolean bEntry ) {
    super( sourceLocation, 0L );
    _bEntry = bEntry;
  }

  public boolean isEntry() {
    return _bEntry;
  }

  @Override
  public boolean isFallThrough() {
    return _bEntry;
  }

  @Override
  public String toString() {
    return _bEntry ? "Entry" : "Exit";
  }
}
