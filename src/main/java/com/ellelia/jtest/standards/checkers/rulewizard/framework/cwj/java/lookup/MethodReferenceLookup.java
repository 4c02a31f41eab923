/*
 * Collects the method-reference nodes under a visited node and stores them, as a list, as the
 * lookup's value. These are constructor, expression, super and type method references. The one
 * shared visitor gives each supported node kind to setMethodReference, which calls
 * getMethodReferenceList and passes the result to setValue. The supported kinds are compilation
 * units, type and enum declarations, methods, anonymous classes, blocks and compound statements.
 * The visitor does not search the subtree itself; findSubNodes does that search.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodReference;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the kinds of node handled by the visitor below produce a value; any other kind gets no
 * override here.
 */
public class MethodReferenceLookup extends JavaLookup{

	public MethodReferenceLookup(String menu) {
		super(menu);
	}

	/**
	 * Returns the same visitor instance on every call, so all lookups made through this object
	 * share it.
	 */
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	/**
	 * Every visit overload does the same thing and returns false, so adding a new container kind
	 * means adding one more overload that calls setMethodReference.
	 */
	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		private void setMethodReference(IXASTNode xNode) {
			// Starts as an empty list so that a null node still sets a value: an empty list rather
			// than nothing.
			List<IXMethodReference> list = new ArrayList<IXMethodReference>();

			if (null != xNode) {
				list = getMethodReferenceList(xNode);
			}

			// Sets the value even when no references were found, so callers get an empty list, not
			// an unset value.
			setValue(list);

		}

		public boolean visit(IXCompilationUnit node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXTypeDeclaration node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXMethodDeclaration node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXAnonymousClassDeclaration node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXBlock node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXIfStatement node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXForStatement node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXWhileStatement node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXDoStatement node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXTryStatement node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXCatchClause node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXSwitchStatement node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXElseStatement node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXSynchronizedStatement node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXFinallyBlock node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXEnumDeclaration node) {
			setMethodReference(node);
			return false;
		}

		public boolean visit(IXEnhancedForStatement node) {
			setMethodReference(node);
			return false;
		}
	};

	/**
	 * Searches the subtree for all four reference node types in one call.
	 */
	private List<IXMethodReference> getMethodReferenceList(IXASTNode xNode) {
		// node types of the method reference kinds
		return xNode.findSubNodes(new int[] { IXASTNode.CREATION_REFERENCE, IXASTNode.EXPRESSION_METHOD_REFERENCE,
				IXASTNode.SUPER_METHOD_REFERENCE, IXASTNode.TYPE_METHOD_REFERENCE });
	}
}
