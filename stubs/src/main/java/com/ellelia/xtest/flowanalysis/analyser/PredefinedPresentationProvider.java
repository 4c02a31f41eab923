/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser;

import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.ruleengine.IViolation;
import com.ellelia.xtest.flowanalysis.ruleengine.ViolationPathComments;

import java.util.Collections;
import java.util.Set;

/**
 * Presents a violation with a cause element given in advance (null: the beginning of the path) and
 * the numbers of the path elements to be shown as important.
 */
public class PredefinedPresentationProvider implements IPresentationProvider {

  private final IViolation _violation;
  private final IPathElement _cause;
  private final Set<Integer> _importantPoints;

  public PredefinedPresentationProvider( IViolation violation, Set<Integer> importantPoints, IPathElement cause ) {
    _violation = violation;
    _cause = cause;
    _importantPoints = importantPoints == null ? Collections.<Integer>emptySet() : importantPoints;
  }

  /**
   * Also with the element the rule's search began at (null: none) and the comments at path
   * elements (those of the violation already).
   */
  public PredefinedPresentationProvider( IViolation violation, Set<Integer> importantPoints, IPathElement cause,
                                         IPathElement suspiciousPoint, ViolationPathComments comments ) {
    this( violation, importantPoints, cause );
  }

  @Override
  public Set<Integer> getImportantPoints() {
    return Collections.unmodifiableSet( _importantPoints );
  }

  @Override
  public IPathElement getCauseElement() {
    return _cause != null ? _cause : _violation.getBeginning();
  }
}
