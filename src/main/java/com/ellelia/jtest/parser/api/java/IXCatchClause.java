/*
 * Catch clause node giving its keyword, its parenthesized block, its exception variable
 * declaration and its body block.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

public interface IXCatchClause extends IXASTNode {

  IXSyntaxKeyword getCatchKeyword();

  IXSingleVariableDeclaration getException();

  IXBlock getBody();

  IXParenthesizedBlock getParenthesizedBlock();

}
