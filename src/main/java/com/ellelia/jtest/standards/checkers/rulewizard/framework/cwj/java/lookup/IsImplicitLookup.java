/*
 * Decides whether a constructor is implicit: only a default constructor node, or a method binding
 * that reports itself as the default constructor, yields true.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsImplicitLookup extends JavaLookup {

	public IsImplicitLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		/**
		 * A default constructor is always implicit.
		 */
		@Override
		public boolean visit(IXDefaultConstructor node) {
			setBooleanValue(true);
			return false;
		}

		// An explicitly written method or constructor declaration is never implicit.
		@Override
		public boolean visit(IXMethodDeclaration node) {
			setBooleanValue(false);
			return false;
		}

		// Every simple name records false, whatever it resolves to; no binding is consulted.
		@Override
		public boolean visit(IXSimpleName node) {
			setBooleanValue(false);
			return false;
		}

		// For bindings the answer comes from isDefaultConstructor, so a default constructor seen
		// only through its binding still yields true.
		@Override
		public boolean visit(IXMethodBinding node) {
			setBooleanValue(node.isDefaultConstructor());
			return false;
		}

	};
}
