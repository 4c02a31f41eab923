/*
 * Fixes the base flag to true, requesting hash codes that differ.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

public class JavaEqualDifferentHashCodesRule extends JavaEqualHashCodesRule {
  public JavaEqualDifferentHashCodesRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription, true );
  }
}
