/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.ruleengine;

import com.ellelia.xtest.flowanalysis.analyser.FinishedFlowPath;
import com.ellelia.xtest.flowanalysis.analyser.IFlowPathElementPointer;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A violation with the path that leads to it, from the pointed beginning to the path's end.
 */
public class Violation implements IViolation, Serializable {

  private static final long serialVersionUID = 1L;

  private final transient FinishedFlowPath _path;
  private final int _iBeginning;
  private final transient IRuleEnforcer _ruleEnforcer;
  private final String _sMessage;
  private final char _cHeaderLocationType;
  private final Set<Integer> _importantPoints;
  private final ViolationPathComments _comments;

  /**
   * cHeaderLocationType: 'P' places the violation at its point (the path's end), 'B' at the
   * beginning.
   */
  public Violation( FinishedFlowPath path, IFlowPathElementPointer beginning, IRuleEnforcer ruleEnforcer, String sMessage,
                    char cHeaderLocationType ) {
    this( path, beginning, ruleEnforcer, sMessage, cHeaderLocationType, null, null );
  }

  /**
   * A violation that shows the elements of the numbers (on the whole path) as important and the
   * comments at the elements.
   */
  public Violation( FinishedFlowPath path, IFlowPathElementPointer beginning, IRuleEnforcer ruleEnforcer, String sMessage,
                    char cHeaderLocationType, Set<Integer> importantPoints, ViolationPathComments comments ) {
    _importantPoints = importantPoints == null ? Collections.<Integer>emptySet() : new TreeSet<Integer>( importantPoints );
    _comments = comments == null ? new ViolationPathComments() : comments;
    _path = path;
    _iBeginning = beginning == null ? 0 : Math.min( beginning.getElementNumber(), path.getFlowPath().getSize() - 1 );
    _ruleEnforcer = ruleEnforcer;
    _sMessage = sMessage;
    _cHeaderLocationType = cHeaderLocationType;
  }

  public FinishedFlowPath getPath() {
    return _path;
  }

  @Override
  public String getMessage() {
    return _sMessage;
  }

  @Override
  public IRuleEnforcer getRuleEnforcer() {
    return _ruleEnforcer;
  }

  public char getHeaderLocationType() {
    return _cHeaderLocationType;
  }

  @Override
  public IPathElement getBeginning() {
    return _path.getFlowPath().getElements().get( _iBeginning );
  }

  @Override
  public IPathElement getPoint() {
    return _path.getFlowPath().getElementPointerFromEnd( 0 );
  }

  @Override
  public List<IPathElement> getPathElements() {
    List<IPathElement> elements = _path.getFlowPath().getElements();
    return elements.subList( Math.max( 0, _iBeginning ), elements.size() );
  }

  @Override
  public Set<Integer> getImportantPoints() {
    return Collections.unmodifiableSet( _importantPoints );
  }

  @Override
  public ViolationPathComments getComments() {
    return _comments;
  }

  /**
   * The number of the first element shown.
   */
  public int getBeginningNumber() {
    return _iBeginning;
  }

  @Override
  public String toString() {
    return _sMessage + " " + getPathElements();
  }
}
