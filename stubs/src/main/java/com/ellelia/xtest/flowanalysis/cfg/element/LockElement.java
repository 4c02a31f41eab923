/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

/**
 * The acquiring or the release of a monitor (synchronized).
 */
public class LockElement extends ControlFlowElement {

  private final boolean _bAcquire;
  private final ILValue _lockVariable;
  private final ISimpleExpression _lockedValue;

  public LockElement( SourceLocation sourceLocation, long flags, boolean bAcquire, ILValue lockVariable,
                      ISimpleExpression lockedValue ) {
    super( sourceLocation, flags );
    _bAcquire = bAcquire;
    _lockVariable = lockVariable;
    _lockedValue = lockedValue;
  }

  public boolean isAcquire() {
    return _bAcquire;
  }
}
