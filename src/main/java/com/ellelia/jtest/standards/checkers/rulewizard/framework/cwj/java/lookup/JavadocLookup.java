/*
 * Finds the Javadoc comment attached to a declaration and records the comment node itself as the
 * value. Each declaration kind hands its getJavadoc result to one helper that drops null. A
 * declaration without Javadoc, and each kind that passes null outright, therefore records nothing.
 * A variable fragment borrows the Javadoc of its enclosing field declaration.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class JavadocLookup extends JavaLookup {

	public JavadocLookup(String menu) {
		super(menu);
	}

	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
		// Because null is dropped, setValue is never called with null; a declaration with no
		// Javadoc makes no call at all.
		private void setJavadoc(IXJavadoc javadoc) {
			if (javadoc != null) {
				setValue(javadoc);
			}
		}

		@Override
		public boolean visit(IXBlock node) {
			// A block passes null and so records nothing; overriding this visit replaces any
			// handling of blocks the base visitor defines.
			setJavadoc(null);
			return false;
		}

		@Override
		public boolean visit(IXTypeDeclaration node) {
			setJavadoc(node.getJavadoc());
			return false;
		}
		
		@Override
		public boolean visit(IXRecordDeclaration node) {
			setJavadoc(node.getJavadoc());
			return false;
		}
		
		@Override
		public boolean visit(IXEmptyDeclaration node) {
			setJavadoc(node.getJavadoc());
			return false;
		}

		@Override
		public boolean visit(IXDefaultConstructor node) {
			setJavadoc(node.getJavadoc());
			return false;
		}

		@Override
		public boolean visit(IXMethodDeclaration node) {
			setJavadoc(node.getJavadoc());
			return false;
		}

		@Override
		public boolean visit(IXVariableDeclarationFragment node) {
			// Get the parent to see if it's a IXFieldDeclaration. If it isn't,
			// no value is set.
			IXASTNode parent = node.getParent();
			// The node-type test keeps the cast safe. In a field such as int a, b; both fragments
			// report the single Javadoc written above that field. A fragment of a local variable
			// has another parent and records nothing.
			if (parent != null
					&& parent.getNodeType() == IXASTNode.FIELD_DECLARATION) {
				IXFieldDeclaration fdecl = (IXFieldDeclaration) parent;
				setJavadoc(fdecl.getJavadoc());
			}
			return false;
		}

		@Override
		public boolean visit(IXSingleVariableDeclaration node) {
			// Parameters, catch variables and other single variable declarations pass null, so
			// they record nothing even when their enclosing method has a Javadoc.
			setJavadoc(null);
			return false;
		}

		@Override
		public boolean visit(IXAnonymousClassDeclaration node) {
			// An anonymous class body passes null, so it records nothing even when the field or
			// expression around it is documented.
			setJavadoc(null);
			return false;
		}

		@Override
		public boolean visit(IXAnnotationTypeDeclaration node) {
			setJavadoc(node.getJavadoc());
			return false;
		}

		@Override
		public boolean visit(IXAnnotationTypeMemberDeclaration node) {
			setJavadoc(node.getJavadoc());
			return false;
		}

		@Override
		public boolean visit(IXEnumDeclaration node) {
			setJavadoc(node.getJavadoc());
			return false;
		}

		@Override
		public boolean visit(IXEnumConstantDeclaration node) {
			setJavadoc(node.getJavadoc());
			return false;
		}

		@Override
		public boolean visit(IXPackageDeclaration node) {
			setJavadoc(node.getJavadoc());
			return false;
		}

		@Override
		public boolean visit(IXInitializer node) {
			// Initializer blocks, static or instance, are asked for their Javadoc like any member
			// declaration.
			setJavadoc(node.getJavadoc());
			return false;
		}
	};
}
