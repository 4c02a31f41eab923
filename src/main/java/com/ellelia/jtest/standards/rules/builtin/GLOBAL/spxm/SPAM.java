/*
 * Access test for the method rule that accepts only package-private method declarations; local and
 * anonymous declaring types are filtered in the base class by its options.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.spxm;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class SPAM extends AbstractSPxM
{
  public SPAM( JtestRuleTemplate ruleTemplate )
  {
    super(ruleTemplate);
  }

  @Override
  protected boolean hasFieldRightAccessModifier( IXMethodDeclaration xMethodDeclaration )
  {
    return XModifierUtil.isPackagePrivate(xMethodDeclaration.getModifiers());
  }
}
