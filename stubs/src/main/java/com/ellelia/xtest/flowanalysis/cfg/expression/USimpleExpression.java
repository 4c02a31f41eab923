/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression;

import java.util.Collection;

public final class USimpleExpression {

  public static final ISimpleExpression[] EMPTY = new ISimpleExpression[0];

  private USimpleExpression() {
  }

  public static ISimpleExpression[] toArray( Collection<ISimpleExpression> expressions ) {
    return expressions.toArray( new ISimpleExpression[expressions.size()] );
  }
}
