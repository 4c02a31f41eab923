/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: buffer rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

/**
 * The enforcer of the rule on one stream wrapped in more than one buffering stream. PLAIN
 * STAND-IN: following which stream objects wrap which along a path is the engine's own logic,
 * which is not rebuilt here. The enforcer walks every path of each method and reports nothing;
 * the stream models would serve that logic alone, so they are not read.
 */
public class MultipleBufferRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  public MultipleBufferRuleEnforcer( ParameterizableMap parameters, IRuleDescriptor descriptor, InputStream[] models ) {
    super( parameters, descriptor );
  }
}
