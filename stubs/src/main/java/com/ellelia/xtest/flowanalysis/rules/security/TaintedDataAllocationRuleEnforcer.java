/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: tainted-data and bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.security;

import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.io.InputStream;

/**
 * The enforcer of the rule on tainted data deciding the size of an allocation (an array length, a
 * collection capacity); the propagation models say how sizes pass through calls. PLAIN STAND-IN
 * as TaintedDataRuleEnforcer: the models would serve the taint logic alone, so they are not read.
 */
public class TaintedDataAllocationRuleEnforcer extends TaintedDataRuleEnforcer {

  public TaintedDataAllocationRuleEnforcer( TaintedDataMatchersBundle matchersBundle, ParameterizableMap parameters,
                                            InputStream propagationModel, IRuleDescriptor descriptor ) {
    super( matchersBundle, parameters, descriptor );
  }
}
