/*
 * Supplies a lookup that, when its visitor reaches a source line, hands the enclosing lookup that
 * line's tokens with every whitespace and every comment token removed. The anonymous visitor held
 * in _visitor filters the tokens into a new list and passes it to the enclosing lookup's setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllIgnoreWhitespaceAndCommentLookup extends JavaTextLookup {
	
	public AllIgnoreWhitespaceAndCommentLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
		return _visitor;
	}

	private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

		// A null line makes no setValue call. Token order is kept, so tokens [space, name,
		// comment, semicolon] give [name, semicolon], and a line holding only whitespace and
		// comments gives an empty list.
		private void setTokenOnLine(IXLine node) {
			if (node != null) {
				List newList = new ArrayList();
				List oldList = node.getTokens();
				for (Iterator iter = oldList.iterator(); iter.hasNext();) {
					IXASTNode child = (IXASTNode) iter.next();
					if (child.isNonWhitespaceNode() && child.isNonCommentNode()) {
						newList.add(child);
					}
				}

				AllIgnoreWhitespaceAndCommentLookup.this.setValue(newList);
			}
		}

		public boolean visit(IXLine node) {
			setTokenOnLine(node);
			return false;
		}
	};
}
