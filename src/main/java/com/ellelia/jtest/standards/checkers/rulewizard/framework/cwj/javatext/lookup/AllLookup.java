/*
 * Supplies a lookup whose visitor passes a source line's full token list, whitespace and comments
 * included, to the enclosing lookup's setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class AllLookup extends JavaTextLookup {
	
	public AllLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
		return _visitor;
	}

	private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

		// The list from getTokens is passed on without filtering, and a null line makes no
		// setValue call.
		private void setTokenOnLine(IXLine node) {
			if (node != null) {
				AllLookup.this.setValue(node.getTokens());
			}
		}

		public boolean visit(IXLine node) {
			setTokenOnLine(node);
			return false;
		}
	};

}
