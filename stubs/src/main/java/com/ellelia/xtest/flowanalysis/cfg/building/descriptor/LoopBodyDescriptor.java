/* Stand-in for the flow-analysis engine's graph builder API (com.ellelia.xtest.flowanalysis.cfg.building), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.building.descriptor;

import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.element.BranchStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

/**
 * Puts a loop together. A loop that tests first runs: init, condition, branch (true: body, update
 * leader, update, back to the condition; false: out). A loop that tests last runs: init, body,
 * update leader, update, condition, branch (true: back to the body; false: out). Continues go to
 * the update leader.
 */
public class LoopBodyDescriptor {

  private final RWCfg _loopGraph;
  private final ControlFlowElement _updateLeader;

  public LoopBodyDescriptor( CfgBuilder builder, IRWCfg initGraph, ISimpleExpression controlValue, IRWCfg controlGraph,
                             IRWCfg updateGraph, IRWCfg bodyGraph, ControlFlowElement updateLeader,
                             SourceLocation sourceLocation, boolean bPreCondition ) {
    _updateLeader = updateLeader;
    BranchStatement branch = new BranchStatement( sourceLocation, builder.getFlagsToBeAppended(),
                                                  controlValue != null ? controlValue : builder.getBooleanTrue() );
    RWCfg condition = new RWCfg( builder );
    condition.append( controlGraph );
    condition.append( branch );
    RWCfg iteration = new RWCfg( builder );
    if( bPreCondition ) {
      iteration.append( bodyGraph );
    }
    iteration.append( updateLeader );
    iteration.append( updateGraph );
    _loopGraph = new RWCfg( builder );
    _loopGraph.append( initGraph );
    if( bPreCondition ) {
      _loopGraph.append( condition );
      branch.addSuccessor( iteration.getLeader() );
      RWCfg exit = (RWCfg)builder.createNoOpCfg( null );
      branch.addSuccessor( exit.getLeader() );
      _loopGraph.append( iteration );
      closeIteration( iteration, condition.getLeader() );
      _loopGraph.replaceOpenEnds( exit );
    } else {
      RWCfg body = (RWCfg)bodyGraph;
      _loopGraph.append( body );
      _loopGraph.append( iteration );
      _loopGraph.append( condition );
      ControlFlowElement bodyLeader = body.isEmpty() ? iteration.getLeader() : body.getLeader();
      branch.addSuccessor( bodyLeader );
      RWCfg exit = (RWCfg)builder.createNoOpCfg( null );
      branch.addSuccessor( exit.getLeader() );
      _loopGraph.replaceOpenEnds( exit );
    }
  }

  private void closeIteration( RWCfg iteration, ControlFlowElement conditionLeader ) {
    for( ControlFlowElement end : iteration.getOpenEnds() ) {
      end.addSuccessor( conditionLeader );
    }
  }

  public IRWCfg getLoopGraph() {
    return _loopGraph;
  }

  public ControlFlowElement getLoopUpdateLeader() {
    return _updateLeader;
  }
}
