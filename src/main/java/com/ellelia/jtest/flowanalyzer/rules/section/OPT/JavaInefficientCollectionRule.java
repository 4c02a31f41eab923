/*
 * Defines a composite flow-analysis rule for inefficient collection usage. It supplies default
 * cause and point messages and two error-message patterns. getEnforcer builds a
 * JavaInefficientUsageRuleEnforcer from the bundled "bd-opt-inefcol.xml" model.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.OPT;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public class JavaInefficientCollectionRule extends CompositeRule
{
  
  public JavaInefficientCollectionRule( final String sAnalyzerId, final IRuleDescription ruleDescription )
  {
    super( sAnalyzerId, ruleDescription );
  }


  public String getDefaultCauseMessage()
  {
    return Messages.InefficientCollectionUsage_CAUSED_INITIALIZATION;
  }


  public String getDefaultPointMessage()
  {
    return Messages.InefficientCollectionUsage_ASSERTION_FAILS;
  }


  @Override
  public String[] getErrorMessagePatterns()
  {
    // Order matters: the enforcer formats index 0 with the call's target object, and uses index 1
    // as-is when the target is a this reference.
    return new String[] { com.ellelia.jtest.flowanalyzer.rules.Messages.InefficientCollectionUsage_ERROR_PATTERN, com.ellelia.jtest.flowanalyzer.rules.Messages.InefficientCollectionUsage_ERROR_PATTERN_THIS };
  }


  public IRuleEnforcer getEnforcer( final ParameterizableMap params )
  {
    // Each call builds a new enforcer and asks the provider for the model stream again, so no
    // enforcer reuses another's stream.
    return new JavaInefficientUsageRuleEnforcer( params, this, FABuiltinRulesProvider.getModelStream( "bd-opt-inefcol.xml" ) ); //$NON-NLS-1$
  }


}
