/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: buffer rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.security;

import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

/**
 * The enforcer of the rule on internal buffers (arrays, collections held in fields) exposed to
 * callers by being returned or stored as they are. PLAIN STAND-IN: finding which field regions
 * escape along a path is the engine's own logic, which is not rebuilt here. The enforcer walks
 * every path of each method and reports nothing; the buffer models would serve that logic alone,
 * so they are not read.
 */
public class BufferExposeRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  public BufferExposeRuleEnforcer( ParameterizableMap parameters, IRuleDescriptor descriptor, InputStream[] models ) {
    super( parameters, descriptor );
  }
}
