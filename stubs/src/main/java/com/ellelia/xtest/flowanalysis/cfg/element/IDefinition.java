/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;

/**
 * An element that gives places the value of an expression.
 */
public interface IDefinition extends IControlFlowElement {

  ILValue[] getDefinedVariables();

  IExpression getDefiningExpression();
}
