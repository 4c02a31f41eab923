/*
 * Body declaration for a member with a name, a type, an optional default expression, a
 * parenthesized block and a closing semicolon.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

public interface IXAnnotationTypeMemberDeclaration extends IXBodyDeclaration {

  IXSimpleName getName();

  IXType getType();

  IXExpression getDefault();

  IXParenthesizedBlock getParenthesizedBlock();

  IXSyntaxKeyword getDefaultKeyword();

  /**
   * The binding resolves to a method binding, not a variable binding.
   */
  IXMethodBinding resolveBinding();

  IXSemiColon getSemiColon();

}
