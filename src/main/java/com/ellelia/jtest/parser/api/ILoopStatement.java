package com.ellelia.jtest.parser.api;

import com.ellelia.jtest.parser.api.java.IXExpression;

/**
 * Common interface for loop statements. 
 */
public interface ILoopStatement {

  /**
   * Gets the node containing the loop statement expression.
   *
   * @return The loop expression or null if the loop is an infinite loop.
   */
  public IXExpression getExpression();
}
