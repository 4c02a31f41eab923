package com.ellelia.jtest.parser.api.java;

/**
 * A pattern followed by "when" and a guard, as in "case String s when s.length() > 3". The guard
 * may be any boolean expression, such as a method call or a negation.
 */
public interface IXGuardedPattern extends IXPattern {

  /**
   * Returns the "when" keyword.
   *
   * @return the "when" keyword node.
   */
  public IXSyntaxKeyword getWhenKeyword();

  /**
   * Returns the guard expression of this pattern.
   *
   * @return the guard expression node
   */
  public IXExpression getExpression();

  /**
   * Returns the pattern
   *
   * @return the pattern
   */
  public IXPattern getPattern();
}
