/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on equals, unreachable code and return values), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * Code of an if statement that no path reaches; the language's subclass gives the enforcer
 * (rules.UnreachableCodeIfRuleEnforcer).
 */
public abstract class UnreachableCodeIfRule extends Rule {

  protected UnreachableCodeIfRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }
}
