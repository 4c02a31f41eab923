/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: string-buffer rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.cfg.methodinfo.provider.IMethodInfoProvider;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

/**
 * The rule on a string buffer whose contents change on one path only before toString is called on
 * it; the models name the buffer methods. PLAIN STAND-IN: following a buffer's state across paths
 * (and into the modelled library methods that getMethodInfoProvider gives) is the engine's own
 * logic, which is not rebuilt here. The enforcer walks every path of each method and reports
 * nothing; the models are not read.
 */
public abstract class ChangeSBStateBeforeToStringOnePathRule extends Rule {

  /** The graphs of called methods the engine would have: the stand-in walk asks for none. */
  private static final IMethodInfoProvider _NO_CALLED_METHODS = new IMethodInfoProvider() {
  };

  protected ChangeSBStateBeforeToStringOnePathRule( String sAnalyzerId, IRuleDescription ruleDescription, InputStream[] models ) {
    super( sAnalyzerId, ruleDescription );
  }

  /**
   * Where the rule takes the graphs of the methods that a path calls.
   */
  public IMethodInfoProvider getMethodInfoProvider() {
    return _NO_CALLED_METHODS;
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    return new TraverseAllPathsBeginWithMethodLeaderRuleEnforcer( params, this ) {
    };
  }
}
