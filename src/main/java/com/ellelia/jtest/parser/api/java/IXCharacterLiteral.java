/*
 * Character literal node exposing both its escaped source text and its char value.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXCharacterLiteral extends IXExpression {

  String getEscapedValue();

  char charValue();

}
