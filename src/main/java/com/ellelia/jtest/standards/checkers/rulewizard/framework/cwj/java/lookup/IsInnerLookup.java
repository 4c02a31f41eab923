/*
 * Reports whether a type is nested but not local. Class, interface, record, anonymous class,
 * annotation type and enum declarations, simple names, bare type bindings and the ? of a wildcard
 * each produce a type binding that one helper tests. A null binding records nothing.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Return true if the type is nested but not local.
 */
public class IsInnerLookup extends JavaLookup {

	public IsInnerLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		private void setInner(IXTypeBinding node) {
			if (!isNullBinding(node)) {
				// Example: isLocal false and isNested true gives true; isLocal true gives false
				// whatever isNested says; isNested false gives false.
				setBooleanValue(!node.isLocal() && node.isNested());
			}
		}

		// ClassDeclaration TypeParameters opt Superclass opt Superinterfaces opt ClassBody
		// NormalInterfaceDeclaration TypeParameters ExtendsInterfaces opt InterfaceBody
	
		@Override
		public boolean visit(IXTypeDeclaration node) {
			setInner(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXRecordDeclaration node) {
			setInner(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXAnonymousClassDeclaration node) {
			setInner(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			// The name's binding goes through getTypeBinding before the test, and whatever that
			// returns is null-checked by the helper.
			setInner(getTypeBinding(node.resolveBinding()));
			return false;
		}

		@Override
		public boolean visit(IXTypeBinding binding) {
			setInner(binding);
			return false;
		}

		// AnnotationTypeDeclaration:
		// { AnnotationTypeMemberDeclaration }
		@Override
		public boolean visit(IXAnnotationTypeDeclaration node) {
			setInner(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXEnumDeclaration node) {
			setInner(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXQMark node) {
			IXASTNode parent = node.getParent();
			// Only a ? whose parent is a wildcard type is tested, through the wildcard's own
			// binding; any other ? records nothing.
			if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
				IXWildcardType wildcard = (IXWildcardType)parent;
				IXTypeBinding tb = wildcard.resolveBinding();
				setInner(tb);
			}
			return false;
		}

	};
}
