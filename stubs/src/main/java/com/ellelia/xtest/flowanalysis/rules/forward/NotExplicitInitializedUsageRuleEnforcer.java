/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: forward rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.forward;

import com.ellelia.xtest.flowanalysis.cfg.factory.IDefaultValuesFactory;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The enforcer of the rule on values used before they are explicitly initialized (a field read
 * while it holds the default value of its type). PLAIN STAND-IN: following the default values
 * through objects and called methods is the engine's own logic, which is not rebuilt here. The
 * enforcer walks every path of each method and reports nothing.
 */
public abstract class NotExplicitInitializedUsageRuleEnforcer extends ForwardRuleEnforcer {

  protected NotExplicitInitializedUsageRuleEnforcer( IDefaultValuesFactory defaultValues, ParameterizableMap params ) {
    super( params, null );
  }

  /**
   * Whether values of the type are pointers to functions (whose default value is not followed).
   */
  protected abstract boolean isFunctionPointerType( IModelGeneralType type );
}
