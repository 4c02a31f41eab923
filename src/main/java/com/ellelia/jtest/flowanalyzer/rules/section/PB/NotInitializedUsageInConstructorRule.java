/*
 * Reports use of fields that are not initialized inside constructors. The check runs through a
 * forward-flow enforcer built from the platform's default-values factory. The rule supplies the
 * cause, point, additional and tracked-variable messages, and turns off violation validation.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.FAExtensions;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.flowanalysis.rules.forward.NotInitializedUsageInConstructorRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public final class NotInitializedUsageInConstructorRule extends Rule {

  public NotInitializedUsageInConstructorRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public String getDefaultCauseMessage() {
    return Messages.NotInitializedInConstructorUsage_EXPLICIT_INIT;
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.NotInitializedUsage_USAGE;
  }

  /**
   * Text for the implicit-initialization case, next to the explicit one used as the cause message.
   */
  public String getDefaultRuleAdditionalImportantPointMessage() {
    return Messages.NotInitializedInConstructorUsage_IMPLICIT_INIT;
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    // The anonymous subclass makes the enforcer report this rule as its descriptor.
    return new NotInitializedUsageInConstructorRuleEnforcer( FAExtensions.getCfgLanguageTools().getDefaultValuesFactory(),
                                                             params ) {
      @Override
      public IRuleDescriptor getDescriptor() {
        return NotInitializedUsageInConstructorRule.this;
      }
    };
  }

  public String[] getErrorMessagePatterns() {
    return new String[]{Messages.NotInitializedUsage_MESSAGE};
  }

  @Override
  public String getTrackedVariablesMessage() {
    return Messages.NotInitializedUsage_VALUE;
  }

  @Override
  public boolean usesViolationValidation() {
    // Turns off violation validation for this rule.
    return false;
  }
}
