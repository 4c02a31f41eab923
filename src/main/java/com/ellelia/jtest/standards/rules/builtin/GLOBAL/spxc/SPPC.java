/*
 * Access test for the class rule that accepts public or protected type declarations;
 * package-private and private ones are rejected.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.spxc;

import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class SPPC extends AbstractSPxC
{
  public SPPC( JtestRuleTemplate template )
  {
    super(template);
  }

  @Override
  protected boolean hasFieldRightAccessModifier( IXAbstractTypeDeclaration xAbstractTypeDeclaration )
  {
    // Unlike the package-private variant, this does not consult the binding or whether the class
    // is local.
    if (XModifierUtil.isPublic(xAbstractTypeDeclaration.getModifiers()) ||
      XModifierUtil.isProtected(xAbstractTypeDeclaration.getModifiers())) {
      return true;
    }
    else {
      return false;
    }
  }
}
