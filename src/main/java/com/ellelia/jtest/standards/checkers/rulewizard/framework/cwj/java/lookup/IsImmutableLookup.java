/*
 * Tests whether a type is immutable by calling isImmutable on its resolved type binding, passing
 * the project of the visited node. Type declarations, anonymous classes and simple names that
 * resolve to a type all take this route. An unresolved binding records no value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Return true if it's a immutable class.
 */
public class IsImmutableLookup extends JavaLookup {

	public IsImmutableLookup(String menu){
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		// Skips a null binding, leaving the result unset rather than false.
		private void setImmutable(IXTypeBinding tb, IJtestProject javaProject) {
			if (!isNullBinding(tb)) {
				setBooleanValue(tb.isImmutable(javaProject));
			}
		}

		@Override
		public boolean visit(IXTypeDeclaration node) {
			IXTypeBinding tb = node.resolveBinding();
			setImmutable(tb, node.getJavaProject());
			return false;
		}

		@Override
		public boolean visit(IXAnonymousClassDeclaration node) {
			IXTypeBinding tb = node.resolveBinding();
			setImmutable(tb, node.getJavaProject());
			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			IXBinding b = node.resolveBinding();
			if(isNullBinding(b)) {
				return false;
			}
			int kind = b.getKind();
			if(kind == IXBinding.TYPE){
				IXTypeBinding tb = (IXTypeBinding)b;
				setImmutable(tb, node.getJavaProject());
			}
			return false;
		}

		@Override
		public boolean visit(IXTypeBinding binding) {
			// A bare binding carries no node to take a project from, so null is passed as the
			// project.
			setImmutable(binding, null);
			return false;
		}

	};
}
