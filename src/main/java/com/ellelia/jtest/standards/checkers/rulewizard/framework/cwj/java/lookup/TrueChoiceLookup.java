/*
 * Answers a lookup on a conditional expression a ? b : c with its then operand b, as returned by
 * getThenExpression. Any other node kind publishes nothing.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Get the true choice of a conditional expression.
 */
public class TrueChoiceLookup extends JavaLookup {

	public TrueChoiceLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		@Override
		public boolean visit(IXConditionalExpression node) {
			setValue(node.getThenExpression());
			return false;
		}

	};
}
