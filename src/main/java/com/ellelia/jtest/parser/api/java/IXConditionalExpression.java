/*
 * Conditional expression node holding the condition, the then and else operands, and its '?' and
 * ':' symbols.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXConditionalExpression extends IXExpression {

  IXQMark getQMark();

  IXColon getColon();

  IXExpression getExpression();

  IXExpression getThenExpression();

  IXExpression getElseExpression();

}
