/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: null-pointer rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The null-pointer rules: a value that may be null reaches a place where it is dereferenced or
 * passed to a method that does not accept null. The language's subclass gives the parameters
 * (which methods may return null, which do not accept it) and the enforcer
 * (rules.npe.NullPointerRuleEnforcer with the language's hooks).
 */
public abstract class AbstractNullPointerRule extends Rule {

  protected AbstractNullPointerRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  /**
   * Adds the methods that check a value for null (test configuration property
   * "<ruleId>.nullCheckingMethods", else the language's defaults).
   */
  @Override
  protected ParameterizableMap getRuleParametersMap() {
    ParameterizableMap result = super.getRuleParametersMap();
    RuleTestConfigParamsReader.addMethodsListParamFromTestConfig( this, result, "nullCheckingMethods", getDefaultNullCheckingMethodsValue(),
                                                                  false );
    return result;
  }

  /**
   * The language's methods that check their first argument for null, one entry of '|'-separated
   * fields ("name", "type", "valueReturnedWhenParameterIsNull"...) closed by ';' each.
   */
  protected String getDefaultNullCheckingMethodsValue() {
    return "";
  }
}
