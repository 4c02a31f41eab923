package com.ellelia.jtest.standards.rules.builtin.GLOBAL.upxc;

import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Reports public and protected type declarations that are never used. Private and package-private
 * types are ignored.
 */
public class UPPC extends AbstractUPxC
{
  /**
   * Method refers to GLOBAL UPPC rule (Unused public and protected classes)
   * @param ruleTemplate - rule Template
   */
  public UPPC( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected boolean hasFieldRightAccessModifier( IXAbstractTypeDeclaration xAbstractTypeDeclaration ) {
    // Both public and protected types fall under this rule.
    if( XModifierUtil.isPublic( xAbstractTypeDeclaration.getModifiers() ) || XModifierUtil.isProtected( xAbstractTypeDeclaration.getModifiers() ) ) {
      return true;
    }

    return false;
  }
}
