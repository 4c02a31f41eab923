/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on unreachable code), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The enforcer of the rule on unreachable branches of if statements. PLAIN STAND-IN (see
 * UnreachableCodeRuleEnforcer): it walks every path of each method and reports nothing.
 */
public abstract class UnreachableCodeIfRuleEnforcer extends UnreachableCodeRuleEnforcer {

  protected UnreachableCodeIfRuleEnforcer( com.ellelia.xtest.flowanalysis.rules.MethodVisibilityThreshold threshold, ParameterizableMap params ) {
    super( new Parameters( threshold ), params );
  }
}
