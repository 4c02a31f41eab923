package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * The 'else' part of an if. For 'else if (...)', the body is itself an if statement and
 * isElseIfStatement is true.
 */
public interface IXElseStatement extends IXBlockStatement {

  /**
   * Body of the statement. It is not builded also from this first brace.
   * Example: <br>
   *   <code>
   *       else })) //Err
   *       {  }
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

  IXSyntaxKeyword getElseKeyword();

  /**
   * @return <code>true</code> when otherwise statement is an IF statement
   */
  boolean isElseIfStatement();

}
