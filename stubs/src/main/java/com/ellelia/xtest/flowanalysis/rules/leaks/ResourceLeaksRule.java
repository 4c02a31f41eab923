/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: resource rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.leaks;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

/**
 * The resource-leak rule. PLAIN STAND-IN: finding leaks (a resource opened on a path and neither
 * closed, stored nor returned before the path ends) is the engine's own logic, which is not
 * rebuilt here. The enforcer walks every path of each method and reports nothing; the store
 * models of getStoreResourceModelStreams would serve that logic alone, so they are not read.
 */
public abstract class ResourceLeaksRule extends Rule {

  protected ResourceLeaksRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  /**
   * The model files of the calls that store a resource away.
   */
  protected abstract InputStream[] getStoreResourceModelStreams();

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    return new TraverseAllPathsBeginWithMethodLeaderRuleEnforcer( params, this ) {
    };
  }
}
