package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.FlowBreakPointDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.element.IJumpInFlow;

/**
 * The class handles 'continue' statement.
 */
class ContinueStatementAnalyser extends JumpStatementAnalyser {

  /**
   * The input 'continue' statement.
   */
  private IXContinueStatement _continueStatement = null;
  
  /**
   * The main constructor.
   * 
   * @param continueStatement 'continue' statement.
   * @param context the context object.
   */
  ContinueStatementAnalyser( IXContinueStatement continueStatement, CfgBuildingContext context ) {
    super( context );    
    _continueStatement = continueStatement;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void addToBreakPointDescriptor( IJumpInFlow jumpStatement ) {
    // The label is null for a plain 'continue;'.
    IXSimpleName label = _continueStatement.getLabel();
    
    // if 'continue' statement has no label - associate it with default loop label
    String sLabel = label == null ? "$DEFAULT_LOOP_LABEL" : label.getIdentifier(); //$NON-NLS-1$
    // A labelled continue is matched by its identifier. An unlabelled one is matched by the
    // default loop label, which a loop descriptor has to register under that exact string.
    FlowBreakPointDescriptor breakPoint = getBreakPointDescriptorStack().search( sLabel );

    // If no descriptor matches, the jump is not attached to any loop and no error is raised.
    if ( breakPoint != null ) {
      breakPoint.addContinueElement( jumpStatement );
    }
  }
  
  /**
   * Returns current 'continue' statement.
   * 
   * @return current 'continue' statement.
   */
  @Override
  protected final IXASTNode getNode() {
    return _continueStatement;
  }
}
