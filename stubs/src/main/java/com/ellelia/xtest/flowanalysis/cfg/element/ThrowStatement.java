/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

/**
 * A throw of a value; control goes only to the handlers around it.
 */
public class ThrowStatement extends ControlFlowElement {

  private final ITyped _thrownValue;

  public ThrowStatement( SourceLocation sourceLocation, long flags, ITyped thrownValue ) {
    super( sourceLocation, flags );
    _thrownValue = thrownValue;
  }

  public ITyped getThrownValue() {
    return _thrownValue;
  }

  @Override
  public ISimpleExpression[] getAccessedValues() {
    return _thrownValue == null ? new ISimpleExpression[0] : new ISimpleExpression[] { _thrownValue };
  }

  @Override
  public boolean isFallThrough() {
    return false;
  }

  @Override
  public boolean mayThrow() {
    return true;
  }
}
