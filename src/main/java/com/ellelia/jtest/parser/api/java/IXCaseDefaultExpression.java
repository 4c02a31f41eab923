package com.ellelia.jtest.parser.api.java;

/**
 * IXCaseDefaultExpression node type: this class represents
 * default constructure of case expression.
 *
 * <pre>
 * CaseDefaultExpression:
 *	   default
 * </pre>
 */
public interface IXCaseDefaultExpression extends IXExpression {
}
