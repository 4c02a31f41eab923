/*
 * Picks out the single expression held by a node. For a synchronized statement, an expression
 * statement, a method argument, an enhanced for statement or an expression method reference, the
 * visitor passes that node's getExpression() result to setValue. No other node kind is overridden
 * here.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Returns the sub-expression (value) of a given expression (class).
 */
public class ExpressionLookup extends JavaLookup {

	public ExpressionLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	/**
	 * One visitor instance is created with each lookup object and handed out by
	 * getJavaLookupVisitor. Each override reports the expression and returns false.
	 */
	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
		@Override
		public boolean visit(IXSynchronizedStatement node) {
			setValue(node.getExpression());
			return false;
		}

		@Override
		public boolean visit(IXExpressionStatement node) {
			setValue(node.getExpression());
			return false;
		}

		@Override
		public boolean visit(IXMethodArgument node) {
			setValue(node.getExpression());
			return false;
		}

		@Override
		public boolean visit(IXEnhancedForStatement node) {
			setValue(node.getExpression());
			return false;
		}

		@Override
		public boolean visit(IXExpressionMethodReference node) {
			setValue(node.getExpression());
			return false;
		}
	};
}
