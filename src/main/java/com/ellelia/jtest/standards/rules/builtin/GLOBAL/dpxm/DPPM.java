/*
 * Applies the shared over-accessibility check to methods declared public or protected, and leaves
 * package-private and private declarations out.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.dpxm;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class DPPM extends AbstractDPxM
{
  public DPPM(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }
  
  @Override
  protected boolean hasFieldRightAccessModifier(IXMethodDeclaration xMethodDeclaration)
  {
    // Either modifier is enough. A public method, for example, passes the hook and goes on to the
    // comparison with usage and inheritance.
    if (!XModifierUtil.isPublic(xMethodDeclaration.getModifiers()) 
        && !XModifierUtil.isProtected(xMethodDeclaration.getModifiers())) {
      return false;
    }

    return true;
  }  
}
