/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on equals, unreachable code and return values), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * Cases of a switch statement that no path reaches; the language's subclass gives the enforcer
 * (rules.UnreachableCodeSwitchRuleEnforcer).
 */
public abstract class UnreachableCodeSwitchRule extends Rule {

  protected UnreachableCodeSwitchRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }
}
