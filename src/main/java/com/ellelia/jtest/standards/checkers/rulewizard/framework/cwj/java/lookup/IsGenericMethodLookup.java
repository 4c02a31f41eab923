/*
 * Decides whether a method is generic, from a method declaration, a method binding, or a simple
 * name that resolves to a method. Each route reduces to a method binding and funnels into one
 * helper, which records isGenericMethod as the boolean result. When no binding resolves, nothing
 * is recorded.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsGenericMethodLookup extends JavaLookup {

	public IsGenericMethodLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		// Shared sink for every visit method here; a null binding leaves the result untouched
		// rather than recording false.
		private void setMethodKind(IXMethodBinding node) {
			if (!isNullBinding(node)) {
				setBooleanValue(node.isGenericMethod());
			}
		}

		@Override
		public boolean visit(IXMethodDeclaration node) {
			setMethodKind(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXMethodBinding binding) {
			if (!isNullBinding(binding)) {
				setMethodKind(binding);
			}
			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			IXBinding b = node.resolveBinding();
			// Names bound to anything other than a method fall through without a value, and the
			// kind check is what makes the cast below valid.
			if (!isNullBinding(b) && b.getKind() == IXBinding.METHOD) {
				setMethodKind((IXMethodBinding) b);
			}
			return false;
		}
	
	};

}
