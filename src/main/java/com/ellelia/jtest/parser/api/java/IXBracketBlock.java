/*
 * Square-bracket scope block with open and close brackets, one inner expression, and body contents
 * as untyped lists.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

public interface IXBracketBlock extends IXScopeBlock {

  List getBodyWithComment();

  List getBodyWithCommentAndWhitespaces();

  boolean isEmptyBody();

  IXBracket getOpenBracket();

  IXBracket getCloseBracket();

  IXExpression getExpression();

}
