/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

/**
 * What a language adds to the simulation of paths.
 */
public interface ISimulatorExtension {
}
