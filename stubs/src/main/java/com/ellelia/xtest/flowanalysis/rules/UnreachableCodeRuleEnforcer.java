/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on unreachable code), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The enforcers of the rules on unreachable code. PLAIN STAND-IN: telling that a branch can never
 * be taken needs the engine's values of conditions over all paths, which are not rebuilt here. The
 * enforcer walks every path of each method and reports nothing.
 */
public abstract class UnreachableCodeRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  protected UnreachableCodeRuleEnforcer( Parameters parameters, ParameterizableMap params ) {
    super( params, null );
  }


  /**
   * The settings of such a rule: the least visibility of the methods it checks.
   */
  public static class Parameters {

    private final com.ellelia.xtest.flowanalysis.rules.MethodVisibilityThreshold _threshold;

    public Parameters( com.ellelia.xtest.flowanalysis.rules.MethodVisibilityThreshold threshold ) {
      _threshold = threshold;
    }
  }

  /**
   * Reads the threshold of such a rule (see rules.MethodVisibilityThreshold, the type read).
   */
  public static final class MethodVisibilityThreshold {

    private MethodVisibilityThreshold() {
    }

    public static com.ellelia.xtest.flowanalysis.rules.MethodVisibilityThreshold read( String sValue ) {
      return com.ellelia.xtest.flowanalysis.rules.MethodVisibilityThreshold.read( sValue );
    }
  }
}
