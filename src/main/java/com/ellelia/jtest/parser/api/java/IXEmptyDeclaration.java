/*
 * Body declaration consisting only of a semicolon token node.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXEmptyDeclaration extends IXBodyDeclaration {

  IXSemiColon getSemiColon();

}
