/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.value;

/**
 * A value that the simulation does not know (the result of a call, a parameter...): conditions on
 * it can be assumed along a path.
 */
public abstract class UnknownValue extends Value {
}
