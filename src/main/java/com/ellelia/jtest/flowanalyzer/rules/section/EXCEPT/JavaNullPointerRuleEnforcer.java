/*
 * Adjusts the inherited null-pointer enforcer for Java. It turns on reports for not-null
 * assertions and for dereferences of modelled parameters. It also stops some null checks from
 * counting as sources of null, and it treats an expression as null only when it equals the shared
 * NullReference instance.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.EXCEPT;

import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.utils.UCfeFlags;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.npe.NullPointerRuleEnforcer;

public class JavaNullPointerRuleEnforcer extends NullPointerRuleEnforcer {

  public JavaNullPointerRuleEnforcer(JavaNpeParametersManager paramManager, IRuleDescriptor descriptor) {
    super(paramManager, descriptor);
  }

  protected boolean shouldReportOnNotNullAssertions() {
    return true;
  }

  protected boolean canNullCheckCanBeSourceOfNull(IPathElement element) {
    // This instanceof-assignment test runs before the flag test and excludes such elements
    // regardless of their flags.
    if (this.isAssignmentInstanceOfExpression(element)) {
      return false;
    }
    // elements carrying this CFG flag are not treated as a source of null
    return !UCfeFlags.isAnyOf(element.getCfgElement(), 8589934592L);
  }

  protected boolean isNull(IExpression expression) {
    // The null guard makes a missing expression count as not null instead of throwing.
    return expression != null && expression.equals(NullReference.INSTANCE);
  }


  protected boolean shouldReportOnModelledParameterDerefence() {
    return true;
  }


}
