/*
 * Rule descriptor for map removals: it provides the default cause and point messages, the
 * error-message pattern, and an enforcer built as an anonymous JavaInefficientMapUsageRemove. That
 * enforcer reports this rule as its descriptor, which links each enforcer back to the rule that
 * created it.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.OPT;

import com.ellelia.jtest.flowanalyzer.rules.section.CO.JavaInefficientCollectionUsageBase;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public final class JavaInefficientMapUsageRemoveRule extends JavaInefficientCollectionUsageBase {

  public JavaInefficientMapUsageRemoveRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public String getDefaultCauseMessage() {
    // Messages here is the imported flow-analysis messages class, not the one named in full below.
    return Messages.InefficientMapUsageRemove_CAUSED_INITIALIZATION;
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.InefficientMapUsageRemove_ASSERTION_FAILS;
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    return new JavaInefficientMapUsageRemove( params ) {
      @Override
      public IRuleDescriptor getDescriptor() {
        // Outer-instance reference, so each enforcer returns the rule object that made it.
        return JavaInefficientMapUsageRemoveRule.this;
      }
    };
  }

  @Override
  public String[] getErrorMessagePatterns() {
    // Fully qualified because the simple name Messages already refers to the other imported
    // messages class.
    return new String[] {
        com.ellelia.jtest.flowanalyzer.rules.Messages.InefficientMapUsageRemove_ERROR_PATTERN
    };
  }

}
