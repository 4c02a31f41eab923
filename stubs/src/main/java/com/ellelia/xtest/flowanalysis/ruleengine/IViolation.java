/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.ruleengine;

import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;

import java.util.List;
import java.util.Set;

/**
 * A violation found on a path: its message and the path elements it shows.
 */
public interface IViolation {

  String getMessage();

  IRuleEnforcer getRuleEnforcer();

  /**
   * The first element the violation shows.
   */
  IPathElement getBeginning();

  /**
   * The element where the violation shows (the last of its path).
   */
  IPathElement getPoint();

  List<IPathElement> getPathElements();

  /**
   * The numbers (on the whole path) of the elements to be shown as important.
   */
  Set<Integer> getImportantPoints();

  /**
   * The comments shown at elements of the path (by their numbers on the whole path).
   */
  ViolationPathComments getComments();
}
