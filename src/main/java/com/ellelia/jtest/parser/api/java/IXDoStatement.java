package com.ellelia.jtest.parser.api.java;

import java.util.List;

public interface IXDoStatement extends IXBlockStatement {

  IXSyntaxKeyword getDoKeyword();

  IXSyntaxKeyword getWhileKeyword();

  IXSemiColon getSemiColon();

  /**
   * Loop condition after 'while'. Java tests it after each pass, so the body always runs at least
   * once.
   */
  IXExpression getExpression();

  /**
   * Body of the statement. It is not builded also from this first brace.
   * Example: <br>
   *   <code>
   *       do })) //Err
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
  List getBodyWithComment();

  /**
   * @see <code>statementsWithComment</code>. There will be also some whitespaces.
   *
   * @return List of statements
   */
  List getBodyWithCommentAndWhitespaces();

  IXParenthesizedBlock getParenthesizedBlock();

}
