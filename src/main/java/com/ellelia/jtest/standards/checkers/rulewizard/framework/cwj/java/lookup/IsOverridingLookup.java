/*
 * Records, for a method declaration, a simple name narrowed by getMethodBinding, or a bare method
 * binding, the value of isOverridden on the method binding reached. All three routes share one
 * helper, and a null binding leaves the result unset.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Return true if it a method is overriding method
 */
public class IsOverridingLookup extends JavaLookup {

	public IsOverridingLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		private void setOverriding(IXMethodBinding mb) {
			if (!isNullBinding(mb)) {
				setBooleanValue(mb.isOverridden());
			}
		}

		@Override
		public boolean visit(IXMethodDeclaration node) {
			setOverriding(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			// Unlike the declaration case, the name's binding is narrowed through getMethodBinding
			// before the helper sees it.
			setOverriding(getMethodBinding(node.resolveBinding()));
			return false;
		}

		@Override
		public boolean visit(IXMethodBinding binding) {
			setOverriding(binding);
			return false;
		}

	};

}
