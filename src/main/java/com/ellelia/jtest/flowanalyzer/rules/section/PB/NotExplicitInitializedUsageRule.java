/*
 * Flow-analysis rule for values used without explicit initialization, supplying its cause, point,
 * error and tracked-variable messages from Messages. Each getEnforcer call builds a new
 * NotExplicitInitializedUsageRuleEnforcer from the default-values factory of the CFG language
 * tools and the given parameters. The enforcer is an anonymous subclass that reports this rule as
 * its descriptor and treats no type as a function pointer.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.FAExtensions;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.flowanalysis.rules.forward.NotExplicitInitializedUsageRuleEnforcer;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public final class NotExplicitInitializedUsageRule extends Rule {


  public NotExplicitInitializedUsageRule( String sAnalyzerId,
                                          IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public String getDefaultCauseMessage() {
    return Messages.NotInitializedUsage_SOURCE;
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.NotInitializedUsage_USAGE;
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    // The anonymous subclass captures this rule instance, so every enforcer it returns is tied to
    // the rule that created it.
    return new NotExplicitInitializedUsageRuleEnforcer( FAExtensions.getCfgLanguageTools().getDefaultValuesFactory(),
                                                        params ) {

      @Override
      public IRuleDescriptor getDescriptor() {
        return NotExplicitInitializedUsageRule.this;
      }

      @Override
      protected boolean isFunctionPointerType( IModelGeneralType type ) {
        // Returning false for every type means the enforcer never applies function-pointer
        // handling.
        return false;
      }
    };
  }

  @Override
  public String[] getErrorMessagePatterns() {
    // A new one-element array is returned on each call, so a caller changing it does not affect
    // later calls.
    return new String[]{ Messages.NotInitializedUsage_MESSAGE };
  }

  @Override
  public String getTrackedVariablesMessage() {
    return Messages.NotInitializedUsage_VALUE;
  }
}
