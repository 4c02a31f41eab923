package com.ellelia.jtest.standards.rules.builtin.GLOBAL.upxm;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

//----------------------------------------------------------------------------
/**
 * UPPM (GLOBAL)<br>
 * UPPM checks for methods with public or protected access modifiers that are not used.
 * 
 */
public class UPPM extends AbstractUPxM {

  public UPPM(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Public and protected methods both qualify. Package-private and private methods never reach the
   * usage check.
   */
  protected boolean hasFieldRightAccessModifier(final IXMethodDeclaration mdecl) {
    if (XModifierUtil.isPublic(mdecl.getModifiers())
      || XModifierUtil.isProtected(mdecl.getModifiers()))
      return true;
    return false;
  }

}
