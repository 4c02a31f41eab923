/*
 * Narrows the Java null-pointer enforcer for the string-null rule. It turns off the reports on
 * dereferences, on not-null assertions and on dereferences of modelled parameters. It also stops
 * assignment instanceof expressions from counting as a null check that can be a source of null.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.jtest.flowanalyzer.rules.section.EXCEPT.JavaNullPointerRuleEnforcer;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;

public class JavaStringNullRuleEnforcer extends JavaNullPointerRuleEnforcer {

  public JavaStringNullRuleEnforcer( JavaStrNpeParametersManager paramManager, IRuleDescriptor descriptor ) {
    super( paramManager, descriptor );
  }

  @Override
  protected boolean shouldReportOnDereference() {
    return false;
  }

  @Override
  protected boolean shouldReportOnNotNullAssertions() {
    return false;
  }

  @Override
  protected boolean canNullCheckCanBeSourceOfNull( IPathElement element ) {
    // For example, a null check on an assignment instanceof element returns false here, while any
    // other element returns true.
    if (isAssignmentInstanceOfExpression( element )) {
      return false;
    }
    return true;
  }

  /**
   * Dereferences of modelled parameters are never reported by this rule.
   */
  @Override
  protected boolean shouldReportOnModelledParameterDerefence(){
    return false;
  }
}
