/*
 * Fixes the base tainted-data rule's boolean argument to false. The analyzer id and description
 * pass through unchanged.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

public class ParameterizableNonNumericJavaTaintedDataRule extends ParameterizableJavaTaintedDataRule {
  public ParameterizableNonNumericJavaTaintedDataRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription, false );
  }
}
