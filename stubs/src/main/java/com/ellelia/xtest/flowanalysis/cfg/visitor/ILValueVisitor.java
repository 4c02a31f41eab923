/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.visitor;

import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;

/**
 * Visits the places (lvalues) that an expression reads.
 */
public interface ILValueVisitor {

  void visit( ILValue value );
}
