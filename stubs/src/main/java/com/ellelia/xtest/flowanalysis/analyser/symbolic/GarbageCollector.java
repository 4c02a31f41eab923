/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

/**
 * Takes from the simulated memory what the program cannot reach any more when it leaves a method.
 */
public abstract class GarbageCollector {

  public void leaveMethod( PathSimulationState state ) {
    state.leaveMethod();
  }
}
