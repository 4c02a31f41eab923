/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.PathSimulationState;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;

import java.util.List;

/**
 * Tells whether a path can go on as another one did: a copy of a path taken earlier (on which a
 * rule may have assumed something of the values, for example that a check failed) is followed
 * along the elements that the current path has passed since, simulating them and taking the same
 * branches. The path is valid when what the copy assumes and what those branches say can all hold.
 */
public class PathValiditySimulator {

  /**
   * recorded: a copy of the current path taken earlier on it (it is changed); current: the path
   * walked now; graph: the graph both are walked in. A recorded path that the current one does
   * not go on from tells nothing against the current one (true).
   */
  public boolean simulate( FlowPath recorded, FlowPath current, IMethodCfg graph ) {
    PathSimulationState memory = recorded.getSimulationState();
    if( memory.isContradictory() ) {
      return false;
    }
    List<IPathElement> done = recorded.getElements();
    List<IPathElement> elements = current.getElements();
    if( done.size() > elements.size() || !elements.subList( 0, done.size() ).equals( done ) ) {
      return true;
    }
    for( int i = done.size(); i < elements.size(); i++ ) {
      IPathElement element = elements.get( i );
      recorded.append( element );
      SimulationBasedRuleEnforcer.simulate( memory, element, graph == null ? null : graph.getExit() );
      if( i + 1 < elements.size() && !SimulationBasedRuleEnforcer.assumeBranch( memory, element, elements.get( i + 1 ) ) ) {
        return false;
      }
    }
    return !memory.isContradictory();
  }
}
