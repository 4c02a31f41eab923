/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression;

/**
 * A place that is not made of other places: a variable.
 */
public interface ISimpleLValue extends ILValue {
}
