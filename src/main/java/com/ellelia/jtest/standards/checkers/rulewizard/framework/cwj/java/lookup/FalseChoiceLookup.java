/*
 * Yields the else expression of a conditional (?:) expression by passing getElseExpression() to
 * setValue. Only that node kind is overridden, so nothing is set for any other node.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Returns the expression of the else (false) branch of a given expression
 * (class).
 */
public class FalseChoiceLookup extends JavaLookup {

	public FalseChoiceLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
		@Override
		public boolean visit(IXConditionalExpression node) {
			setValue(node.getElseExpression());
			return false;
		}
	};
}
