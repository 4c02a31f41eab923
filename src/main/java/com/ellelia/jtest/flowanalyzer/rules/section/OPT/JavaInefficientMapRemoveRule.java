/*
 * Defines a composite rule that reports inefficient map removal, built the same way as its sibling
 * rules. It supplies messages and two error patterns. getEnforcer builds a
 * JavaInefficientUsageRuleEnforcer driven by the "bd-opt-inefmaprm.xml" model, so only the model
 * changes which calls get tracked.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.OPT;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public class JavaInefficientMapRemoveRule extends CompositeRule
{
  
  public JavaInefficientMapRemoveRule( final String sAnalyzerId, final IRuleDescription ruleDescription )
  {
    super( sAnalyzerId, ruleDescription );
  }


  public String getDefaultCauseMessage()
  {
    return Messages.InefficientMapUsageRemove_CAUSED_INITIALIZATION;
  }


  public String getDefaultPointMessage()
  {
    return Messages.InefficientMapUsageRemove_ASSERTION_FAILS;
  }


  @Override
  public String[] getErrorMessagePatterns()
  {
    // Index 0 is formatted with the target object and index 1 is used when the target is this, so
    // the two must stay in this order.
    return new String[] { com.ellelia.jtest.flowanalyzer.rules.Messages.InefficientMapUsageRemove_ERROR_PATTERN, com.ellelia.jtest.flowanalyzer.rules.Messages.InefficientMapUsageRemove_ERROR_PATTERN_THIS };
  }


  public IRuleEnforcer getEnforcer( final ParameterizableMap params )
  {
    // The stream is fetched again on every call, so each enforcer gets its own model input.
    return new JavaInefficientUsageRuleEnforcer( params, this, FABuiltinRulesProvider.getModelStream( "bd-opt-inefmaprm.xml" ) ); //$NON-NLS-1$
  }


}
