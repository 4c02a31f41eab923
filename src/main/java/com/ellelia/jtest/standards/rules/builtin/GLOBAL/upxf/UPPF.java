/*
 * Reports unused public or protected fields: hasFieldRightAccessModifier accepts a declaration
 * carrying either modifier, and AbstractUPxF performs the usage check and builds the error.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.upxf;

import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class UPPF extends AbstractUPxF
{

  public UPPF( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected boolean hasFieldRightAccessModifier( IXFieldDeclaration xFieldDeclaration ) {
    if( XModifierUtil.isPublic( xFieldDeclaration.getModifiers() ) || XModifierUtil.isProtected( xFieldDeclaration.getModifiers() ) ) {
      return true;
    }

    return false;
  }
}
