package com.ellelia.jtest.parser.api.java;

/**
 * Source literal 'true' or 'false'; its value comes from booleanValue().
 */
public interface IXBooleanLiteral extends IXExpression {

  /**
   * Get logical value of the literal.
   * @return value - true or false
   */
  boolean booleanValue();

}
