package com.ellelia.jtest.parser.api.java;

/**
 * Either a plain 'break;' or a labeled 'break outer;'; only the labeled form has a label.
 */
public interface IXBreakStatement extends IXStatement {

  IXSyntaxKeyword getBreakKeyword();

  IXSemiColon getSemiColon();

  /**
   * If it is an immediate case or default statement then the label is null.
   *
   * @return the label.
   */
  IXSimpleName getLabel();

}
