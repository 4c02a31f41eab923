/*
 * Flags an import declaration that resolves to a method, which in Java can only be a static
 * import.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Return true if an import declaration refers to a method.
 */
public class IsMethodLookup extends JavaLookup {

	public IsMethodLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		@Override
        public boolean visit(IXImportDeclaration node) {
			IXBinding b = node.resolveBinding();
			// Only true is ever recorded: an import resolving to any other kind, or to nothing,
			// leaves the result as it was rather than setting false.
			if (!isNullBinding(b) && b.getKind() == IXBinding.METHOD) {
				setBooleanValue(true);
			}
			return false;
		}

	};

}
