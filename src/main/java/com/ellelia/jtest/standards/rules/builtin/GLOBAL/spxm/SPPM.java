/*
 * Access test for the method rule that accepts public or protected method declarations;
 * package-private and private methods fail it and are never reported.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.spxm;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class SPPM extends AbstractSPxM
{
  public SPPM( JtestRuleTemplate ruleTemplate )
  {
    super(ruleTemplate);
  }

  @Override
  protected boolean hasFieldRightAccessModifier( IXMethodDeclaration xMethodDeclaration )
  {
    // Each modifier test reads getModifiers separately; either flag alone is enough to return
    // true.
    if ((XModifierUtil.isPublic(xMethodDeclaration.getModifiers())) ||
      XModifierUtil.isProtected(xMethodDeclaration.getModifiers())) {
      return true;
    }
    else {
      return false;
    }
  }
}
