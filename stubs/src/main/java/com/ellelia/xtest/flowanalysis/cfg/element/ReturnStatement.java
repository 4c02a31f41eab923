/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

/**
 * A return from the method (through any finally blocks around it) with a value or none.
 */
public class ReturnStatement extends ControlFlowElement implements IReturnStatement {

  private final ISimpleExpression _value;

  public ReturnStatement( SourceLocation sourceLocation, long flags, ISimpleExpression value ) {
    super( sourceLocation, flags );
    _value = value;
  }

  public ISimpleExpression getReturnedValue() {
    return _value;
  }

  @Override
  public ISimpleExpression[] getAccessedValues() {
    return _value == null ? new ISimpleExpression[0] : new ISimpleExpression[] { _value };
  }

  @Override
  public boolean isFallThrough() {
    return false;
  }
}
