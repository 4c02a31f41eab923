package com.ellelia.jtest.parser.api.java;

/**
 * Shape is expression, dot, name. For "this.count" the expression is "this", the dot is "." and
 * the name is "count".
 */
public interface IXFieldAccess extends IXExpression {

  /**
   * Returns the expression of this field access expression.
   *
   * @return the expression
   */
  public IXExpression getExpression();

  /**
   * Returns the dot.
   *
   * @return the dot
   */
  public IXDot getDot();

  /**
   * Returns the field name of this
   *
   * @return the field name
   */
  public IXSimpleName getName();
}
