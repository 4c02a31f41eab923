/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.util;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.Region;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;

/**
 * What a rule does with a place of a matched call (see UAffectedElement.invokeActionOnAffectedElement).
 */
public abstract class AbstractAffectedElementListener {

  /**
   * The action on the place and the region of the value it holds.
   */
  public abstract void performAction( ILValue value, Region region );
}
