package com.ellelia.jtest.parser.api.java;

/**
 * It is keyword: {@code super}<br>
 */
public interface IXSuperKeyword extends IXKeyword {
  /**
   * Optional by its name, so callers should expect it to be absent.
   */
  IXExpression getOptionalExpression();
}
