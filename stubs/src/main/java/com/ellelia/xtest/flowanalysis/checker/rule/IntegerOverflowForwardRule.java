/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: tainted-data and bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/**
 * The rule on tainted numbers used in arithmetic that may overflow before they are validated.
 * The names of the validating-methods table and its columns serve an editor of the rule's
 * parameters, which this program has not. PLAIN STAND-IN as AbstractTaintedDataRule: following
 * the tainted numbers and their value ranges is the engine's own logic, not rebuilt here.
 */
public abstract class IntegerOverflowForwardRule extends AbstractTaintedDataRule {

  protected IntegerOverflowForwardRule( String sAnalyzerId, IRuleDescription ruleDescription, boolean bNumericalDataTainted,
                                        String sValidatingMethodsTableName, String sTypeColumnName, String sMethodColumnName ) {
    super( sAnalyzerId, ruleDescription, bNumericalDataTainted );
  }
}
