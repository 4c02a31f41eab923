/*
 * Cast expression holding a parenthesized target type, the operand expression, and the type again
 * as lists that include comments.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * Type cast expression.
 */
public interface IXCastExpression extends IXExpression {

  IXParenthesis getOpenParenthesis();

  IXParenthesis getCloseParenthesis();

  IXType getType();

  List getTypeWithComment();

  List getTypeWithCommentAndWhitespaces();

  IXExpression getExpression();

}
