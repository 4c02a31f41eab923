/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: null-pointer rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * The second generation of the null-pointer rules; the same as AbstractNullPointerRule for its
 * enforcer and parameters.
 */
public abstract class AbstractNullPointerRule2 extends AbstractNullPointerRule {

  protected AbstractNullPointerRule2( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }
}
