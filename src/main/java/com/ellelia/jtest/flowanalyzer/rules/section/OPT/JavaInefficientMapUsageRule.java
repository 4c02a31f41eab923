/*
 * Rule descriptor for map lookups: it supplies the default cause and point messages, an
 * error-message pattern, and an enforcer created as an anonymous JavaInefficientMapUsage. Each
 * enforcer it creates names this rule as its descriptor.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.OPT;

import com.ellelia.jtest.flowanalyzer.rules.section.CO.JavaInefficientCollectionUsageBase;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public final class JavaInefficientMapUsageRule extends JavaInefficientCollectionUsageBase{

  public JavaInefficientMapUsageRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public String getDefaultCauseMessage() {
    return Messages.InefficientMapUsage_CAUSED_INITIALIZATION;
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.InefficientMapUsage_ASSERTION_FAILS;
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    // A new enforcer is built for every parameter map passed in; getDescriptor links it to the
    // enclosing rule.
    return new JavaInefficientMapUsage( params ) {
      @Override
      public IRuleDescriptor getDescriptor() {
        return JavaInefficientMapUsageRule.this;
      }
    };
  }

  @Override
  public String[] getErrorMessagePatterns() {
    // Needs the full class name since the imported Messages is the flow-analysis one used by the
    // two message getters.
    return new String[] {
        com.ellelia.jtest.flowanalyzer.rules.Messages.InefficientMapUsage_ERROR_PATTERN
    };
  }

}
