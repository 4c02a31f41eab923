/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

/**
 * Adds nothing to the simulation.
 */
public final class DummySimulatorExtension implements ISimulatorExtension {

  public static final DummySimulatorExtension INSTANCE = new DummySimulatorExtension();

  private DummySimulatorExtension() {
  }
}
