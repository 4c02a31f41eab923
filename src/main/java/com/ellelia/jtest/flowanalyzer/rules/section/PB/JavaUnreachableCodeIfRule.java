/*
 * Rule for unreachable code after if statements. It turns off the visibility-enabling switch and
 * violation validation, and builds an enforcer from the "visibilityThreshold" parameter. That
 * enforcer names this rule as its descriptor.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.UnreachableCodeIfRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.UnreachableCodeIfRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.UnreachableCodeRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

public final class JavaUnreachableCodeIfRule extends UnreachableCodeIfRule {

  public JavaUnreachableCodeIfRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }

  /**
   * Both switch overrides return false unconditionally, whatever parameters are supplied.
   */
  @Override
  protected boolean usesVisibilityEnablingSwitch() {
    return false;
  }

  @Override
  public boolean usesViolationValidation() {
    return false;
  }

  @Override
  public IRuleEnforcer getEnforcer( ParameterizableMap params ) {
    // The string under "visibilityThreshold" is converted by MethodVisibilityThreshold.read, and
    // the whole parameter map is also passed on to the enforcer.
    return new UnreachableCodeIfRuleEnforcer(
      UnreachableCodeRuleEnforcer.MethodVisibilityThreshold.read( params.getStringValue( "visibilityThreshold" ) ), params ) {
      @Override
      public IRuleDescriptor getDescriptor() {
        return JavaUnreachableCodeIfRule.this;
      }
    };
  }

}
