/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: forward rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.forward;

import com.ellelia.xtest.flowanalysis.cfg.factory.IDefaultValuesFactory;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The enforcer of the rule on fields used in a constructor before the constructor initializes
 * them. PLAIN STAND-IN: following the fields' default values through the constructor and the
 * methods it calls is the engine's own logic, which is not rebuilt here. The enforcer walks every
 * path of each method and reports nothing.
 */
public abstract class NotInitializedUsageInConstructorRuleEnforcer extends ForwardRuleEnforcer {

  protected NotInitializedUsageInConstructorRuleEnforcer( IDefaultValuesFactory defaultValues, ParameterizableMap params ) {
    super( params, null );
  }
}
