/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression;

/**
 * A variable known by name.
 */
public interface INamedVariable extends ILValue {

  String getName();
}
