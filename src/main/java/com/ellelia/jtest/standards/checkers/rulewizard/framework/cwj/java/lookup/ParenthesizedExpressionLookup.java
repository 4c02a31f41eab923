/*
 * Yields the expression inside a parenthesized expression, so a rule can look through the
 * parentheses to the inner node.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class ParenthesizedExpressionLookup extends JavaLookup {
	
	public ParenthesizedExpressionLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
		@Override
        public boolean visit(IXParenthesizedExpression node) {
			// Only one level of parentheses is removed: for ((x)) the value is the inner (x), not
			// x.
			setValue(node.getExpression());
			return false;
		}
	};

}
