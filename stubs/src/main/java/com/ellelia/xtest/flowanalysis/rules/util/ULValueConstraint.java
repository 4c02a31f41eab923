/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.util;

import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.flowanalysis.rules.SimulationBasedRuleEnforcer.RuleState;
import com.ellelia.xtest.language.api.models.ILValueConstraint;

public final class ULValueConstraint {

  private ULValueConstraint() {
  }

  public static boolean isConstraintBroken( RuleState state, Value value, ILValueConstraint constraint ) {
    return constraint != null && value != null && constraint.isBrokenBy( value );
  }
}
