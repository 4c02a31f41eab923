/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression;

/**
 * A place that can be assigned: a variable, a field or an array element.
 */
public interface ILValue extends ISimpleExpression, ITyped {
}
