/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression;

/**
 * An expression of a graph element: a simple value or an operation over simple values.
 */
public interface IExpression {

  /**
   * The simple expressions this expression is computed from (a simple expression: itself).
   */
  default ISimpleExpression[] getValues() {
    return this instanceof ISimpleExpression ? new ISimpleExpression[] { (ISimpleExpression)this } : new ISimpleExpression[0];
  }
}
