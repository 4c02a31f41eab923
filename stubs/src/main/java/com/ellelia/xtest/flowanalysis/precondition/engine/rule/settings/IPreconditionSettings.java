/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.precondition.engine.rule.settings;

/**
 * The settings of the precondition mode (not done).
 */
public interface IPreconditionSettings {
}
