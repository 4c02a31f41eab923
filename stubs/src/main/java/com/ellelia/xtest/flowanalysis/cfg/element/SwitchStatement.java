/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.element;

import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.Constant;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A multi-way branch on a value: one successor per case constant, in order, and the default.
 */
public class SwitchStatement extends ControlFlowElement {

  private final ISimpleExpression _controlValue;
  private List<Constant> _caseConstants = new ArrayList<Constant>();
  private ControlFlowElement _default;
  private boolean _bExplicitDefault;

  public SwitchStatement( SourceLocation sourceLocation, long flags, ISimpleExpression controlValue ) {
    super( sourceLocation, flags );
    _controlValue = controlValue;
  }

  public void addCaseFlowElement( Constant constant, ControlFlowElement caseLeader, SourceLocation sourceLocation ) {
    _caseConstants.add( constant );
    addSuccessor( caseLeader );
  }

  public ControlFlowElement getDefaultFlowElement() {
    return _default;
  }

  /**
   * Sets the default leader; bExplicit tells whether the source has a default label.
   */
  public void setDefaultFlowElement( ControlFlowElement defaultLeader, boolean bExplicit ) {
    _default = defaultLeader;
    _bExplicitDefault = bExplicit;
    _caseConstants.add( null );
    addSuccessor( defaultLeader );
  }

  /**
   * The case constants in the order of the successors; null stands for the default.
   */
  public List<Constant> getCaseConstants() {
    return new ArrayList<Constant>( _caseConstants );
  }

  @Override
  public boolean isFallThrough() {
    return false;
  }

  @Override
  public ControlFlowElement copy( Map<IControlFlowElement, ControlFlowElement> copies ) {
    SwitchStatement result = (SwitchStatement)super.copy( copies );
    result._caseConstants = new ArrayList<Constant>( _caseConstants );
    return result;
  }

  @Override
  public void copyEdges( ControlFlowElement original, Map<IControlFlowElement, ControlFlowElement> copies ) {
    super.copyEdges( original, copies );
    ControlFlowElement mapped = copies.get( _default );
    if( mapped != null ) {
      _default = mapped;
    }
  }
}
