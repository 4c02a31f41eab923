package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * In "for (i = 0, j = 0; i < n; i++)" there are two initializers and one updater. In "for (;;)"
 * all three header parts are left empty. The body comes in three views: bare, with comments, and
 * with comments and whitespace. The last two are raw lists.
 */
public interface IXForStatement extends IXBlockStatement {

  /**
   * Returns the "for" keyword.
   *
   * @return the "for" keyword node
   */
  public IXSyntaxKeyword getForKeyword();

  /**
   * Returns the live list of initializers in this for statement. Adding and removing nodes from
   * this list affects this node dynamically. All nodes in this list must be
   * <code>Expression</code>; attempts to add any other type of node will trigger an exception.
   * <p>
   * </p>
   * <p>
   * The Java Language Specification allows the List initializers to be null list of expressions.
   * </p>
   *
   * @return the list of initializers (element type: <code>Expression</code>)
   */
  public List<IXExpression> initializers();

  /**
   * Returns the expression of this expression statement.
   *
   * @return the expression
   */
  public IXExpression getExpression();

  /**
   * Returns the live list of updaters in this for statement. Adding and removing nodes from this
   * list affects this node dynamically. All nodes in this list must be <code>Expression</code>;
   * attempts to add any other type of node will trigger an exception.
   *
   * @return the list of updaters (element type: <code>Expression</code>)
   */
  public List<IXExpression> updaters();

  /**
   * Returns the body of this for statement.
   *
   * @return the body
   */
  public IXStatement getBody();

  /**
   * Returns the body of this for statement with comments.
   *
   * @return body list
   */
  public List getBodyWithComment();

  /**
   * Returns the body of this for statement with comments and white spaces.
   *
   * @return body list
   */
  public List getBodyWithCommentAndWhitespaces();

  /**
   * The parenthesized part of the header as one node; IXIfStatement has the same accessor.
   */
  public IXParenthesizedBlock getParenthesizedBlock();
}
