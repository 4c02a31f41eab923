package com.ellelia.jtest.parser.api.prop;

/**
 * Separator between key and value. A space or tab separator reports isSpaceOperator rather than
 * leaving the entry without an operator.
 */
public interface IXPropOperator extends IXPropNode {
  
  /**
   * Gets the actual operator. Result may be <code>space</code>, \t, <code>=</code> or <code>:</code>.
   * @return the actual operator.
   */
  String getOperator();
  
  /**
   * Checks if the operator is <code>=</code>.
   * @return <code>true</code> if the operator is <code>=</code>.
   */
  boolean isEqualOperator();
  
  /**
   * Checks if the operator is whitespace.
   * @return <code>true</code> if the operator is whitespace.
   */
  boolean isSpaceOperator();
  
  /**
   * Checks if the operator is <code>:</code>.
   * @return <code>true</code> if the operator is <code>:</code>.
   */
  boolean isColonOperator();
}
