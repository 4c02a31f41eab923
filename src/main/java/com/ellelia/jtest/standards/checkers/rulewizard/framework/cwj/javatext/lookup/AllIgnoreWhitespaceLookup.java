/*
 * Supplies a lookup whose visitor, on reaching a source line, hands the enclosing lookup that
 * line's tokens minus the whitespace ones, with comments kept. The anonymous visitor in _visitor
 * copies the tokens that qualify into a new list and passes it to setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllIgnoreWhitespaceLookup extends JavaTextLookup {
	
	public AllIgnoreWhitespaceLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
		return _visitor;
	}

	private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

		// A null line makes no setValue call. A line of only whitespace gives an empty list rather
		// than no value. Order is kept, so [tab, name, comment] gives [name, comment].
		private void setTokenOnLine(IXLine node) {
			if (node != null) {
				List newList = new ArrayList();
				List oldList = node.getTokens();
				for (Iterator iter = oldList.iterator(); iter.hasNext();) {
					IXASTNode child = (IXASTNode) iter.next();
					if (child.isNonWhitespaceNode()) {
						newList.add(child);
					}
				}

				AllIgnoreWhitespaceLookup.this.setValue(newList);
			}
		}

		public boolean visit(IXLine node) {
			setTokenOnLine(node);
			return false;
		}
	};	
}
