/*
 * Finds a file header comment. Starting from a compilation unit, it takes the first following node
 * that is not whitespace. Only if that node is a non-Javadoc comment does it set the value, as a
 * one-element list holding that comment.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the AST node of a comment, given a specific CompilationUnit node
 */
public class FileHeaderLookup extends JavaLookup {

	public FileHeaderLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
		@Override
		public boolean visit(IXCompilationUnit node) {
			IXASTNode next = node.getNextNonWhitespaceNode();
			// Any other kind of next node, or no next node at all, leaves the value unset.
			if (next != null && next instanceof IXNonJavadocComment) {
				List list = new ArrayList();
				list.add(next);
				setValue(list);
			}
			return false;
		}
	};
}
