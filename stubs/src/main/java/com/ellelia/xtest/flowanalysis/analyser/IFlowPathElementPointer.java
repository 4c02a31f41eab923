/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser;

/**
 * Points at one element of a path by its number (0 for the first).
 */
public interface IFlowPathElementPointer {

  int getElementNumber();
}
