/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.precondition.io.input;

/**
 * The preconditions read for the run.
 */
public interface IPreconditionInputProvider {

  boolean isEmpty();
}
