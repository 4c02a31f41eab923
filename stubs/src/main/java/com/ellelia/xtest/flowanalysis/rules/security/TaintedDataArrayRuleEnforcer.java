/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: tainted-data and bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.security;

import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * The enforcer of the rule on tainted data used as an array index or stored in an array. PLAIN
 * STAND-IN as TaintedDataRuleEnforcer.
 */
public class TaintedDataArrayRuleEnforcer extends TaintedDataRuleEnforcer {

  public TaintedDataArrayRuleEnforcer( TaintedDataMatchersBundle matchersBundle, ParameterizableMap parameters, IRuleDescriptor descriptor ) {
    super( matchersBundle, parameters, descriptor );
  }
}
