/*
 * Sets the module returned by getModule for a visited compilation unit as the lookup value,
 * through one shared visitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Get module declaration (@see IXModuleDeclaration).
 * 
 */
public class ModuleDeclarationLookup extends JavaLookup {

	public ModuleDeclarationLookup(String menu) {
		super(menu);
	}

	/**
	 * Always returns the same visitor instance, created along with this object.
	 */
	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	// -------------------------------------------------------------------------
	// node processing
	// -------------------------------------------------------------------------

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		// Compilation units are the only node kind handled, so a lookup on any other node leaves
		// the value unset.
		@Override
		public boolean visit(IXCompilationUnit node) {
			setValue(node.getModule());
			return false;
		}
	};
}
