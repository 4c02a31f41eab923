/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

import java.util.List;

/**
 * A condition known to hold after this point (paths on which it is false end here).
 */
public class Assert extends ControlFlowElement {

  private final ISimpleExpression _condition;
  private final List<ISimpleExpression> _additionalValues;

  public Assert( SourceLocation sourceLocation, long flags, ISimpleExpression condition,
                 List<ISimpleExpression> additionalValues ) {
    super( sourceLocation, flags );
    _condition = condition;
    _additionalValues = additionalValues;
  }

  public ISimpleExpression getCondition() {
    return _condition;
  }
}
