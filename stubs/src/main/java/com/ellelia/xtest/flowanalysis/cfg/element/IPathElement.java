/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

/**
 * An element of a path through a graph: a graph element itself, or a step of a call (entering the
 * called method, leaving it).
 */
public interface IPathElement {

  IControlFlowElement getCfgElement();

  /**
   * The element itself, as the element a pointer into a path gives.
   */
  default IPathElement getPathElement() {
    return this;
  }
}
