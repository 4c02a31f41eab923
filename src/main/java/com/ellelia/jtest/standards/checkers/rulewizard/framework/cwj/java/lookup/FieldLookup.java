/*
 * Resolves a field from either a member reference, whose name node becomes the value, or an import
 * declaration.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Returns the name of a given field (class).
 */
public class FieldLookup extends JavaLookup {

	public FieldLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
		@Override
		public boolean visit(IXMemberRef node) {
			setValue(node.getName());
			return false;
		}

		@Override
		public boolean visit(IXImportDeclaration node) {
			IXBinding b = node.resolveBinding();
			// An import yields a value only when it resolves to a variable binding that is a
			// field, such as a static import of a constant. The value is then the binding itself
			// rather than a name node, unlike the member reference case.
			if (!isNullBinding(b) && b.getKind() == IXBinding.VARIABLE) {
				IXVariableBinding vb = (IXVariableBinding) b;
				if (vb.isField()) {
					setValue(vb);
				}
			}
			return false;
		}
	};
}
