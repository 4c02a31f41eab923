/*
 * Continue statement node with a keyword, a semicolon and a simple-name label.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXContinueStatement extends IXStatement {

  IXSyntaxKeyword getContinueKeyword();

  IXSemiColon getSemiColon();

  IXSimpleName getLabel();

}
