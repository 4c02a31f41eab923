/*
 * Reports unused fields declared with no access modifier: hasFieldRightAccessModifier passes only
 * package-private declarations on to the shared check in AbstractUPxF.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.upxf;

import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class UPAF extends AbstractUPxF
{

  public UPAF( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected boolean hasFieldRightAccessModifier( IXFieldDeclaration xFieldDeclaration ) {
    return XModifierUtil.isPackagePrivate( xFieldDeclaration.getModifiers() );
  }
}
