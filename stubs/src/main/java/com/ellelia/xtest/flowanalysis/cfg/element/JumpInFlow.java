/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

public class JumpInFlow extends ControlFlowElement implements IJumpInFlow {

  public JumpInFlow( SourceLocation sourceLocation, long flags ) {
    super( sourceLocation, flags );
  }

  @Override
  public boolean isFallThrough() {
    return false;
  }
}
