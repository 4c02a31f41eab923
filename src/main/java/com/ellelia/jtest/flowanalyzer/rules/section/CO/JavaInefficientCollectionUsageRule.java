/*
 * Defines the concrete rule for calling remove on a collection. It supplies the cause, point and
 * error-pattern messages. For each parameter map it builds a new enforcer from the removal
 * fragments, and that enforcer reports this rule instance as its descriptor.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.CO;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * Rule - Calling remove method on a collection
 */
public final class JavaInefficientCollectionUsageRule extends JavaInefficientCollectionUsageBase {

  public JavaInefficientCollectionUsageRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  public String getDefaultCauseMessage() {
    return Messages.InefficientCollectionUsage_CAUSED_INITIALIZATION;
  }

  public String getDefaultPointMessage() {
    return Messages.InefficientCollectionUsage_ASSERTION_FAILS;
  }

  public IRuleEnforcer getEnforcer( ParameterizableMap parameters ) {
    // The anonymous subclass captures this rule, so the enforcer returns it as its descriptor. A
    // fresh enforcer is created on every call.
    return new JavaInefficientCollectionUsageRemove( parameters ) {
      public IRuleDescriptor getDescriptor() {
        return JavaInefficientCollectionUsageRule.this;
      }
    };
  }

  @Override
  public String[] getErrorMessagePatterns() {
    // Takes the pattern from the local rules Messages class, not from the flow analysis Messages
    // class imported for the other messages.
    return new String[] { com.ellelia.jtest.flowanalyzer.rules.Messages.InefficientCollectionUsage_ERROR_PATTERN };
  }
}
