/*
 * Answers a lookup with the module list that modules() returns for an opens or exports directive.
 * Both directive kinds publish that list unchanged through setValue, and any other node kind
 * publishes nothing.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXExportsDirective;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Get the modules following &quot;to&quot; within an Opens or Exports directive
 */
public class ToLookup extends JavaLookup {

	public ToLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		@Override
		public boolean visit(IXOpensDirective node) {
			// No filtering is done, so a directive without a to clause passes on whatever
			// modules() returns for it.
			setValue(node.modules());
			return false;
		}

		@Override
		public boolean visit(IXExportsDirective node) {
			setValue(node.modules());
			return false;
		}

	};

}
