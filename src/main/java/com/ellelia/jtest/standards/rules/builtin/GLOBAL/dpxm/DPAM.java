/*
 * Applies the shared over-accessibility check only to methods declared package-private.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.dpxm;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class DPAM extends AbstractDPxM
{
  public DPAM(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /**
   * Public, protected and private declarations fail this hook and are never reported by this rule.
   */
  @Override
  protected boolean hasFieldRightAccessModifier(IXMethodDeclaration xMethodDeclaration)
  {
    return XModifierUtil.isPackagePrivate(xMethodDeclaration.getModifiers());
  }
}
