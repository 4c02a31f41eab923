/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.value;

import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;

/**
 * A value that is not a place: a constant, null, an unknown value.
 */
public abstract class Value implements ISimpleExpression {
}
