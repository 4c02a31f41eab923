/*
 * Sets the lookup value to the expression that getRidOfParenthesizedExpression returns for a
 * parenthesized expression.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Get non parenthesized expression of IXParenthesizedExpression.
 * 
 */
public class NonParenthesizedExpressionLookup extends JavaLookup {

	public NonParenthesizedExpressionLookup(String menu) {
		super(menu);
	}

	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		// Parenthesized expressions are the only node kind handled, so a lookup on any other node
		// leaves the value unset.
		@Override
		public boolean visit(IXParenthesizedExpression node) {
			setValue(node.getRidOfParenthesizedExpression());

			return false;
		}

	};

}
