/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression;

/**
 * A parameter of a method or catch block.
 */
public interface IParameter extends INamedVariable {

  int getIndex();
}
