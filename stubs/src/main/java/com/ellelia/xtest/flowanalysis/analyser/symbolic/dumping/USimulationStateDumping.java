/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic.dumping;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.internal.ReferenceDumper;
import com.ellelia.xtest.flowanalysis.analyser.symbolic.internal.References;

/**
 * Texts of the simulated memory for messages.
 */
public final class USimulationStateDumping {

  private USimulationStateDumping() {
  }

  /**
   * The text of the places that refer to a region, or null when none has one.
   */
  public static String dumpReferences( ReferenceDumper dumper, References references ) {
    return references == null ? null : dumper.dump( references );
  }
}
