package com.ellelia.jtest.parser.api.java;

/**
 * Holds an expression and the semicolon that ends it; IXExpression.getExpressionStatement returns
 * a node of this type.
 */
public interface IXExpressionStatement extends IXStatement {

  /**
   * Returns the semi colon.
   *
   * @return the semi colon
   */
  public IXSemiColon getSemiColon();

  /**
   * Returns the expression of this expression statement.
   *
   * @return the expression
   */
  public IXExpression getExpression();
}
