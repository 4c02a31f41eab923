/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser;

import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;

import java.util.Set;

/**
 * What a violation shows besides its path: the element that caused it, and the numbers (on the
 * violation's whole path) of the elements to be shown as important.
 */
public interface IPresentationProvider {

  IPathElement getCauseElement();

  Set<Integer> getImportantPoints();
}
