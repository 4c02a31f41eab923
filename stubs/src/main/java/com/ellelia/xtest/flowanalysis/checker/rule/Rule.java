/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * A flow-analysis rule: its description, its messages and the enforcer that checks the paths.
 */
public abstract class Rule implements IRuleDescriptor {

  private final String _sAnalyzerId;
  private final IRuleDescription _ruleDescription;

  protected Rule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    _sAnalyzerId = sAnalyzerId;
    _ruleDescription = ruleDescription;
  }

  public String getAnalyzerId() {
    return _sAnalyzerId;
  }

  @Override
  public IRuleDescription getRuleDescription() {
    return _ruleDescription;
  }

  public abstract IRuleEnforcer getEnforcer( ParameterizableMap params );

  /**
   * The enforcer with the rule's parameters read from the test configuration.
   */
  public IRuleEnforcer createEnforcer() {
    return getEnforcer( getRuleParametersMap() );
  }

  protected ParameterizableMap getRuleParametersMap() {
    return new ParameterizableMap();
  }

  @Override
  public String[] getErrorMessagePatterns() {
    return new String[] { getDefaultPointMessage() };
  }

  @Override
  public String getDefaultCauseMessage() {
    return "";
  }

  @Override
  public String getDefaultPointMessage() {
    return "";
  }
}
