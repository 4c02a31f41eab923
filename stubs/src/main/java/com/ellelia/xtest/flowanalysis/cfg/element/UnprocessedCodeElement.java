/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

/**
 * Code that the graph builder does not translate (its kind and text are kept).
 */
public class UnprocessedCodeElement extends ControlFlowElement {

  private final int _kind;
  private final String _sText;

  public UnprocessedCodeElement( SourceLocation sourceLocation, long flags, int kind, String sText ) {
    super( sourceLocation, flags );
    _kind = kind;
    _sText = sText;
  }
}
