/*
 * Yields the resources declared in the parentheses of a try statement, as returned by
 * getParenthesizedResources, for try-with-resources rules.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class ParenthesizedResourcesLookup extends JavaLookup {
	
	public ParenthesizedResourcesLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
		
		@Override
        public boolean visit(IXTryStatement node) {
			// Every try statement sets a value here, including a plain try with no resource
			// parentheses. In that case the value is whatever getParenthesizedResources returns.
			setValue(node.getParenthesizedResources());
			return false;
		}
	};

}
