/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: thread rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.language.api.models.ILanguageModelProvider;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The rule on blocking calls made while a lock is held. PLAIN STAND-IN: following the locks held
 * along a path and the language's blocking-method models (from the given provider) is the
 * engine's own logic, which is not rebuilt here. Its enforcer walks every path of each method and
 * reports nothing.
 */
public abstract class BlockingMethodInCriticalSectionRule extends Rule {

  private final ILanguageModelProvider _modelProvider;

  protected BlockingMethodInCriticalSectionRule( String sAnalyzerId, IRuleDescription ruleDescription, ILanguageModelProvider modelProvider ) {
    super( sAnalyzerId, ruleDescription );
    _modelProvider = modelProvider;
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    return new TraverseAllPathsBeginWithMethodLeaderRuleEnforcer( params, this ) {
    };
  }
}
