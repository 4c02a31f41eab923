package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

import java.util.List;

public interface IXEnhancedForStatement extends IXBlockStatement {

  /**
   * For 'for (String s : list)', the parameter is 's' of type String and the expression is 'list',
   * which must be an array or an Iterable.
   */
  IXSingleVariableDeclaration getParameter();

  IXExpression getExpression();

  /**
   * Body of the statement. It is not builded also from this first brace.
   * Example: <br>
   *   <code>
   *       for ( ; i < 10; i++ ))) //Err
   *       {  } while(true);
   *   </code>
   *
   * @return statement
   */
  IXStatement getBody();

  /**
   * List of statements. It is not builded also from this first brace. See above.
   *
   * @return List of statements
   */
  List<IXASTNode> getBodyWithComment();

  /**
   * @see <code>statementsWithComment</code>. There will be also some whitespaces.
   *
   * @return List of statements
   */
  List<IXASTNode> getBodyWithCommentAndWhitespaces();

  IXSyntaxKeyword getForKeyword();

  IXParenthesizedBlock getParenthesizedBlock();

}
