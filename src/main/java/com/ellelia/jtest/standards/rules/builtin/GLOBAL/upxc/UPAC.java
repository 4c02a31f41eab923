package com.ellelia.jtest.standards.rules.builtin.GLOBAL.upxc;

import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Reports package-private type declarations that are never used.
 */
public class UPAC extends AbstractUPxC
{
  /**
   * Method refers to GLOBAL UPAC rule (Unused package_private classes)
   * @param ruleTemplate - rule Template 
   */
  public UPAC( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected boolean hasFieldRightAccessModifier( IXAbstractTypeDeclaration xAbstractTypeDeclaration ) {
    // Only types with package-private access are inspected by this rule.
    return XModifierUtil.isPackagePrivate( xAbstractTypeDeclaration.getModifiers() );
  }
}
