/*
 * Rule for unreachable code in switch statements. It builds an enforcer from two parameters,
 * "visibilityThreshold" and "reportUnreachableImplicitDefault", and returns false from both switch
 * overrides. The enforcer reports this rule as its descriptor.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.UnreachableCodeSwitchRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.UnreachableCodeRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.UnreachableCodeSwitchRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public final class JavaUnreachableCodeSwitchRule extends UnreachableCodeSwitchRule {

  public JavaUnreachableCodeSwitchRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    // The threshold string goes through MethodVisibilityThreshold.read, the boolean flag is passed
    // as read, and the full parameter map is passed last.
    return new UnreachableCodeSwitchRuleEnforcer(
      UnreachableCodeRuleEnforcer.MethodVisibilityThreshold.read( params.getStringValue( "visibilityThreshold" ) ),
      params.getBooleanValue( "reportUnreachableImplicitDefault" ),
      params ) {
      @Override
      public IRuleDescriptor getDescriptor() {
        return JavaUnreachableCodeSwitchRule.this;
      }
    };
  }

  /**
   * Fixed false, as in the if-statement rule, so neither override depends on parameters.
   */
  @Override
  protected boolean usesVisibilityEnablingSwitch() {
    return false;
  }

  @Override
  public boolean usesViolationValidation() {
    return false;
  }

}
