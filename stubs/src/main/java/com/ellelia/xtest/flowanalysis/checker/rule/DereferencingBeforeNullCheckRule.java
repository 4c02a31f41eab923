/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: null-pointer rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * A value dereferenced before it is checked for null. The language's subclass gives the enforcer
 * (rules.DereferencingBeforeNullCheckRuleEnforcer with the language's null values).
 */
public abstract class DereferencingBeforeNullCheckRule extends Rule {

  protected DereferencingBeforeNullCheckRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }
}
