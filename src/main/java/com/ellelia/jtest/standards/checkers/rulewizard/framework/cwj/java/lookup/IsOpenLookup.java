/*
 * Says whether a module declaration is open, reading isOpen straight from the declaration node;
 * module declarations are the only input this visitor handles.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Return true if it is a open module.
 */
public class IsOpenLookup extends JavaLookup {

	public IsOpenLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		@Override
		public boolean visit(IXModuleDeclaration node) {
			// No binding is resolved, so the answer depends only on the parsed declaration.
			setBooleanValue(node.isOpen());
			return false;
		}

	};
}
