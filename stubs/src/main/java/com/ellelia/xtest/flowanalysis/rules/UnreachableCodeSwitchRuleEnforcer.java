/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on unreachable code), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The enforcer of the rule on unreachable cases of switch statements (with the implicit default
 * case when the flag says so). PLAIN STAND-IN (see UnreachableCodeRuleEnforcer): it walks every
 * path of each method and reports nothing.
 */
public abstract class UnreachableCodeSwitchRuleEnforcer extends UnreachableCodeRuleEnforcer {

  protected UnreachableCodeSwitchRuleEnforcer( com.ellelia.xtest.flowanalysis.rules.MethodVisibilityThreshold threshold,
                                               boolean bReportUnreachableImplicitDefault, ParameterizableMap params ) {
    super( new Parameters( threshold ), params );
  }
}
