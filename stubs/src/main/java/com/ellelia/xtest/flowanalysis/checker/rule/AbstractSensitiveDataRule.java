/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: tainted-data and bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * The base of the rules on sensitive data (passwords, keys, personal data) flowing to where it
 * can be seen: the tainted-data rule family with the sensitive-data models as its sources. PLAIN
 * STAND-IN as AbstractTaintedDataRule.
 */
public abstract class AbstractSensitiveDataRule extends AbstractTaintedDataRule {

  protected AbstractSensitiveDataRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }
}
