/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on arguments written by called methods), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

/**
 * The enforcer of the rule on arguments that the called method writes (the models name the
 * methods whose writes are correct; the aggressive mode reports writes that may happen). PLAIN
 * STAND-IN: following writes into the called methods' bodies needs the engine's walk into
 * called methods, which is not rebuilt here. The enforcer walks every path of each method and
 * reports nothing; the models are not read.
 */
public class BadParamEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  public BadParamEnforcer( InputStream correctWriteModels, ParameterizableMap params, IRuleDescriptor descriptor, boolean bAggressiveMode ) {
    super( params, descriptor );
  }
}
