/*
 * Access test for the class rule that accepts only package-private type declarations whose binding
 * resolves and that are not local classes.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.spxc;

import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class SPAC extends AbstractSPxC
{
  public SPAC( JtestRuleTemplate template )
  {
    super(template);
  }

  @Override
  protected boolean hasFieldRightAccessModifier( IXAbstractTypeDeclaration xAbstractTypeDeclaration )
  {
    if (XModifierUtil.isPackagePrivate(xAbstractTypeDeclaration.getModifiers())) {
      IXTypeBinding tb = xAbstractTypeDeclaration.resolveBinding();
      // Example: a package-private class declared inside a method body is local, so it returns
      // false and is never reported.
      if (!isNullBinding(tb) && !tb.isLocal()) {
        return true;
      }
      else {
        return false;
      }
    }
    return false;
  }
}
