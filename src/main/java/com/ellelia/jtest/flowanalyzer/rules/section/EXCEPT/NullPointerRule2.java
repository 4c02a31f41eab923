/*
 * Plain Java null-pointer rule that keeps every inherited setting and only supplies an enforcer.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.EXCEPT;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public class NullPointerRule2 extends AbstractJavaNullPointerRule2 {

  public NullPointerRule2( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  public IRuleEnforcer getEnforcer( final ParameterizableMap params ) {
    // Each call builds a new enforcer over the given parameters, with this rule passed alongside.
    return new JavaNullPointerRuleEnforcer( new JavaNpeParametersManager( params ), this );
  }

}
