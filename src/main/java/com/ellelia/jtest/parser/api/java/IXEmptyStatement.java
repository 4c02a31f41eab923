package com.ellelia.jtest.parser.api.java;

/**
 * A lone ';' statement, such as the body of 'while (x) ;'.
 */
public interface IXEmptyStatement extends IXStatement {

  /**
   * This is semicolon, the only non null value from this object is its position
   *
   * @return semicolon
   */
  IXSemiColon getSemiColon();

}
