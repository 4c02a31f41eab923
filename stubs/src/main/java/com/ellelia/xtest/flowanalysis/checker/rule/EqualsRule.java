/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on equals, unreachable code and return values), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * The rules that check a class's equals method; the language's subclass names the method and the
 * type of its parameter, and gives the enforcer.
 */
public abstract class EqualsRule extends Rule {

  protected EqualsRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  public abstract String getEqualsMethodName();

  public abstract String getEqualsMethodParameterTypeName();
}
