/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

import java.util.List;

/**
 * A node of a control-flow graph. Its successors are where control goes when the element completes
 * normally; its exceptional successors are where control goes when it throws (a catch block, a
 * finally block entered by an exception, or the method's exit).
 */
public interface IControlFlowElement extends IPathElement {

  long getFlags();

  SourceLocation getSourceLocation();

  List<IControlFlowElement> getSuccessors();

  List<IControlFlowElement> getExceptionalSuccessors();

  /**
   * The graph the element belongs to (null before the graph is built).
   */
  IMethodCfg getCfg();

  /**
   * The simple values the element reads (none for an element that reads no value).
   */
  default ISimpleExpression[] getAccessedValues() {
    return new ISimpleExpression[0];
  }
}
