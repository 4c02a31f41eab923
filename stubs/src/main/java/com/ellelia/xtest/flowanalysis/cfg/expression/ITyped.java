/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression;

import com.ellelia.xtest.language.api.IModelGeneralType;

/**
 * A simple value of known type.
 */
public interface ITyped extends ISimpleExpression {

  IModelGeneralType getType();
}
