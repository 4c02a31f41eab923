/*
 * Assert statement exposing its keyword, its condition, its message and the optional colon before
 * that message.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXAssertStatement extends IXStatement {

  IXSyntaxKeyword getAssertKeyword();

  IXColon getOptionalColon();

  IXSemiColon getSemiColon();

  IXExpression getExpression();

  IXExpression getMessage();

}
