/*
 * Answers a lookup with the number of source lines a node spans, counting both its first and its
 * last line. Nine node kinds, from whole compilation units down to single simple names, are
 * handled the same way: each visit passes the node to setTotallines, which computes the count and
 * publishes it through setValue. Every handled visit sets a value, so a lookup on any of these
 * kinds never comes back without a count.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Find the total number of lines of a type declaration, a method declaration or an expression.
 */
public class TotalLinesLookup extends JavaLookup {

	public TotalLinesLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		// A null node publishes 0 instead of leaving the value unset, so callers receive an
		// integer on this path in every case.
		private void setTotallines(IXASTNode node) {
			int total_lines = 0;
			if (node != null) {
				int sl = node.getStartLine();
				int el = node.getEndLine();

				total_lines = el - sl + 1;
			}
			setValue(total_lines);
		}

		@Override
		public boolean visit(IXTypeDeclaration node) {
			setTotallines(node);

			return false;
		}

		@Override
		public boolean visit(IXAnonymousClassDeclaration node) {
			setTotallines(node);

			return false;
		}

		@Override
		public boolean visit(IXEmptyDeclaration node) {
			setTotallines(node);

			return false;
		}

		@Override
		public boolean visit(IXDefaultConstructor node) {
			setTotallines(node);

			return false;
		}

		@Override
		public boolean visit(IXMethodDeclaration node) {
			setTotallines(node);

			return false;
		}

		@Override
		public boolean visit(IXCompilationUnit node) {
			setTotallines(node);

			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			setTotallines(node);

			return false;
		}

		@Override
		public boolean visit(IXAnnotationTypeDeclaration node) {
			setTotallines(node);
			return false;
		}

		@Override
		public boolean visit(IXEnumDeclaration node) {
			setTotallines(node);
			return false;
		}


	};

}
