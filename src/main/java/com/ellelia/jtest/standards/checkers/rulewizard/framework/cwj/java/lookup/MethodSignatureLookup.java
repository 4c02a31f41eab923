/*
 * Sets a method's signature text as the lookup value. The method can be given as its declaration,
 * as a simple name that refers to it, or as a binding. Each case resolves a method binding and
 * passes it to setMethodSignature, which formats it with XASTNodeUtil.getMethodDefinition(mb,
 * true). A null binding leaves the value unchanged. Default constructors take a separate path that
 * joins the node's name with "()".
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class MethodSignatureLookup extends JavaLookup {

	public MethodSignatureLookup(String menu) {
		super(menu);
	}

	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		// Returns early for a null binding, so any value set before stays in place.
		private void setMethodSignature(IXMethodBinding mb) {
			if (isNullBinding(mb)) {
				return;
			}

			String signature = XASTNodeUtil.getMethodDefinition(mb, true);
			setValue(signature);
		}

		public boolean visit(IXDefaultConstructor node) {
			// The signature is built from the name object's string form with an empty parameter
			// list appended: a constructor named Foo gives "Foo()".
			setValue(node.getName() + "()");
			return false;
		}

		public boolean visit(IXMethodDeclaration node) {
			setMethodSignature(node.resolveBinding());
			return false;
		}

		public boolean visit(IXSimpleName node) {
			// Narrows the name's resolved binding to a method binding first; the null check in
			// setMethodSignature then decides whether a value is set.
			IXMethodBinding mb = getMethodBinding(node.resolveBinding());
			setMethodSignature(mb);
			return false;
		}

		public boolean visit(IXMethodBinding binding) {
			setMethodSignature(binding);
			return false;
		}
	};
}
