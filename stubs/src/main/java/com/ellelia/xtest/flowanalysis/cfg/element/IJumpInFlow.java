/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

/**
 * A break or continue: control goes to the target set when the enclosing statement is done.
 */
public interface IJumpInFlow extends IControlFlowElement {
}
