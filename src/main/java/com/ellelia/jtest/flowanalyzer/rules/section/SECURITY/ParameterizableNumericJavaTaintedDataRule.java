/*
 * Fixes the base tainted-data rule's boolean argument to true. The analyzer id and rule
 * description pass through unchanged.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

public class ParameterizableNumericJavaTaintedDataRule extends ParameterizableJavaTaintedDataRule {
  public ParameterizableNumericJavaTaintedDataRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription, true );
  }
}
