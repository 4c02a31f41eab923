/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: tainted-data and bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.security;

import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The enforcer of the tainted-data rules: data from a tainting method that reaches a dangerous
 * method without passing a validating one. PLAIN STAND-IN: following tainted data along the paths
 * (which values a tainting call marks, how they spread through assignments, calls and fields, up
 * to getMaxPenalty calls deep) is the engine's own logic, which is not rebuilt here. The enforcer
 * walks every path of each method and reports nothing; isDangerousMethod and getMaxPenalty are
 * the hooks that logic would ask.
 */
public class TaintedDataRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  private final TaintedDataMatchersBundle _matchersBundle;

  public TaintedDataRuleEnforcer( TaintedDataMatchersBundle matchersBundle, ParameterizableMap parameters, IRuleDescriptor descriptor ) {
    super( parameters, descriptor );
    _matchersBundle = matchersBundle;
  }

  /**
   * Whether tainted data passed to the method is a violation: by default, whether the models or
   * the rule's "dangerousMethods" parameter name it.
   */
  public boolean isDangerousMethod( IModelMethod method ) {
    return _matchersBundle.getDangerousMethodsMatcher().match( null, method, null );
  }

  /**
   * How many calls deep tainted data is followed into the called methods.
   */
  protected int getMaxPenalty() {
    return 3;
  }
}
