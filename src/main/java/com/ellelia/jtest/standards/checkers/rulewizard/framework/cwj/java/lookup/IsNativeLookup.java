/*
 * Checks whether a method is native by testing its binding's modifier bits with
 * XModifierUtil.isNative. Method declarations, simple names narrowed to a method binding by
 * getMethodBinding, and bare method bindings are handled. A null binding records nothing.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Return  true if it's a method is native method
 */
public class IsNativeLookup extends JavaLookup {

	public IsNativeLookup(String  menu){
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		// Takes the raw modifier flags so all three visit methods share one test.
		private void setNative(int modifier) {
			setBooleanValue(XModifierUtil.isNative(modifier));
		}

		@Override
		public boolean visit(IXMethodDeclaration node) {
			IXMethodBinding mb = node.resolveBinding();
			if (!isNullBinding(mb)) {
				setNative(mb.getModifiers());
			}
			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			// Unlike the declaration case, a name's binding is narrowed through getMethodBinding
			// before its modifiers are read.
			IXMethodBinding mb = getMethodBinding(node.resolveBinding());
			if (!isNullBinding(mb)) {
				setNative(mb.getModifiers());
			}
			return false;
		}

		@Override
		public boolean visit(IXMethodBinding binding) {
			if (!isNullBinding(binding)) {
				setNative(binding.getModifiers());
			}
			return false;
		}

	};

}
