package com.ellelia.jtest.standards.rules.builtin.GLOBAL.upxm;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

//----------------------------------------------------------------------------
/**
 * UPAM (GLOBAL)<br>
 * UPAM checks for methods with package access modifier that are not used.
 * 
 */
public class UPAM extends AbstractUPxM {

  // Constructor
  //--------------------------------------------------
  public UPAM(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Only methods with no access keyword are reported. Public, protected and private methods never
   * reach the usage check.
   */
  protected boolean hasFieldRightAccessModifier(final IXMethodDeclaration mdecl) {
    return XModifierUtil.isPackagePrivate(mdecl.getModifiers());
  }

}
