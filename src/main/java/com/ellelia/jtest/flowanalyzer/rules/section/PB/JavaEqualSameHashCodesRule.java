/*
 * Fixes the base flag to false, so differing hash codes are not requested.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

public class JavaEqualSameHashCodesRule extends JavaEqualHashCodesRule {
  public JavaEqualSameHashCodesRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription, false );
  }
}
