/*
 * Builds the graph for a jump statement: a JumpInFlow element is created at the statement's source
 * location, handed to the subclass hook addToBreakPointDescriptor, and set as the leader of a new
 * one-element graph.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.IJumpInFlow;
import com.ellelia.xtest.flowanalysis.cfg.element.JumpInFlow;

abstract class JumpStatementAnalyser extends StatementAnalyser {

  protected JumpStatementAnalyser( CfgBuildingContext context ) {
    super( context );
  }

  /** Analysing jump statements */
  @Override
  public IRWCfg analyse() {
    JumpInFlow jumpStatement = getBuilder().createJumpInFlow( getSourceLocation() );
    // Subclasses decide where the jump is recorded; this runs before the graph is returned.
    addToBreakPointDescriptor( jumpStatement );
    IRWCfg oneElementGraph = new RWCfg( getBuilder() );
    oneElementGraph.setLeader( jumpStatement );
    return oneElementGraph;
  }

  protected abstract void addToBreakPointDescriptor( IJumpInFlow jumpInFlow );
}
