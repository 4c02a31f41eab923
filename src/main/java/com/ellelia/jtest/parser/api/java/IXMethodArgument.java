/*
 * Wraps one argument expression of a method call together with its position index.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXMethodArgument extends IXExpression {
  public IXExpression getExpression();

  public int getIndex();
}
