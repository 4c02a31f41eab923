/*
 * Registers a break statement's jump element with the flow break-point descriptor it exits, found
 * by looking up the statement's label on the descriptor stack kept by the inherited jump-statement
 * analysis.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.xtest.flowanalysis.cfg.building.descriptor.FlowBreakPointDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.element.IJumpInFlow;

/**
 * Creates CFG for break statement
 */
class BreakStatementAnalyser extends JumpStatementAnalyser {
  /**
   * 'Break' statement model
   */
  private IXBreakStatement _breakStatement = null;

  /**
   * @param breakStatement Break statement model
   * @param context Analysis context
   */
  BreakStatementAnalyser( final IXBreakStatement breakStatement,
    final CfgBuildingContext context ) {
    super( context );
    _breakStatement = breakStatement;
  }

  @Override
  protected void addToBreakPointDescriptor( final IJumpInFlow jumpStatement ) {
    IXSimpleName label = _breakStatement.getLabel();

    // An unlabeled break passes a null label to the descriptor search instead of an identifier.
    String sLabel = (label == null) ? null : label.getIdentifier();
    FlowBreakPointDescriptor breakPointDescriptor = //
    getBreakPointDescriptorStack().search( sLabel );

    // When no descriptor matches the label, the jump element is registered with no descriptor and
    // nothing else happens.
    if( breakPointDescriptor != null ) {
      breakPointDescriptor.addBreakElement( jumpStatement );
    }
  }

  /**
   * The break statement model itself is the node this analyser reports.
   */
  @Override
  protected final IXASTNode getNode() {
    return _breakStatement;
  }
}
