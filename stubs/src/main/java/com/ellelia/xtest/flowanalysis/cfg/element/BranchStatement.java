/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

/**
 * A two-way branch on a boolean value: the first successor is taken when the value is true, the
 * second when it is false.
 */
public class BranchStatement extends ControlFlowElement {

  private final ISimpleExpression _controlValue;

  public BranchStatement( SourceLocation sourceLocation, long flags, ISimpleExpression controlValue ) {
    super( sourceLocation, flags );
    _controlValue = controlValue;
  }

  public ISimpleExpression getControlValue() {
    return _controlValue;
  }

  public IControlFlowElement getTrueSuccessor() {
    return getSuccessors().get( 0 );
  }

  public IControlFlowElement getFalseSuccessor() {
    return getSuccessors().get( 1 );
  }

  @Override
  public ISimpleExpression[] getAccessedValues() {
    return _controlValue == null ? new ISimpleExpression[0] : new ISimpleExpression[] { _controlValue };
  }

  @Override
  public boolean isFallThrough() {
    return false;
  }
}
