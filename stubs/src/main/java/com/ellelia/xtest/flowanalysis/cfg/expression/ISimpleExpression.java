/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression;

/**
 * A value that needs no evaluation: a variable, a constant, null...
 */
public interface ISimpleExpression extends IExpression {

  /**
   * Whether the expression may stand for null (null itself does).
   */
  default boolean mayRepresentNull() {
    return false;
  }
}
