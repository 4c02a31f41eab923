/*
 * Defines a composite rule that reports inefficient map usage. It differs from its siblings only
 * in its messages and in the "bd-opt-inefmap.xml" model handed to the shared
 * JavaInefficientUsageRuleEnforcer.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.OPT;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public class JavaInefficientMapRule extends CompositeRule
{
  
  public JavaInefficientMapRule( final String sAnalyzerId, final IRuleDescription ruleDescription )
  {
    super( sAnalyzerId, ruleDescription );
  }


  public String getDefaultCauseMessage()
  {
    return Messages.InefficientMapUsage_CAUSED_INITIALIZATION;
  }


  public String getDefaultPointMessage()
  {
    return Messages.InefficientMapUsage_ASSERTION_FAILS;
  }


  @Override
  public String[] getErrorMessagePatterns()
  {
    // The enforcer reads index 0 for a named target, formatting it with the target object, and
    // index 1 for a this target, so this order is required.
    return new String[] { com.ellelia.jtest.flowanalyzer.rules.Messages.InefficientMapUsage_ERROR_PATTERN, com.ellelia.jtest.flowanalyzer.rules.Messages.InefficientMapUsage_ERROR_PATTERN_THIS };
  }


  public IRuleEnforcer getEnforcer( final ParameterizableMap params )
  {
    // A fresh enforcer and model stream are created for each parameter set passed in.
    return new JavaInefficientUsageRuleEnforcer( params, this, FABuiltinRulesProvider.getModelStream( "bd-opt-inefmap.xml" ) ); //$NON-NLS-1$
  }


}
