/*
 * Tells whether a type is local by reading isLocal from its type binding. Type and anonymous class
 * declarations, simple names, bare type bindings and the ? of a wildcard are the inputs handled.
 * Each reduces to a binding that one helper tests, and a null binding records no value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Return true if the type is a local class.
 */
public class IsLocalLookup extends JavaLookup {

	public IsLocalLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
	
		// Local Class Declaration:
		// {Modifier} class TypeIdentifier [TypeParameters] [Superclass] [Superinterfaces] ClassBody
		private void setLocal(IXTypeBinding node) {
			// The null check keeps an unresolved input from recording false, so the result stays
			// as it was.
			if (!isNullBinding(node)) {
				setBooleanValue(node.isLocal());
			}
		}

		@Override
		public boolean visit(IXTypeDeclaration node) {
			setLocal(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXAnonymousClassDeclaration node) {
			setLocal(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			// The name's binding is narrowed by getTypeBinding before the test, unlike
			// declarations, which resolve to a type binding directly.
			setLocal(getTypeBinding(node.resolveBinding()));
			return false;
		}

		@Override
		public boolean visit(IXTypeBinding binding) {
			setLocal(binding);
			return false;
		}

		// TypeParameter:
		// TypeVariable TypeBoundsopt
		// WildcardBound:
		// extends ReferenceType
		// super ReferenceType
		//
		// Wildcards:
		// ? WildcardBounds
		@Override
		public boolean visit(IXQMark node) {
			IXASTNode parent = node.getParent();
			// Outside a wildcard type the ? is ignored; inside one, the wildcard's binding is
			// tested.
			if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
				IXWildcardType wildcard = (IXWildcardType)parent;
				IXTypeBinding tb = wildcard.resolveBinding();
				setLocal(tb);
			}
			return false;
		}

	};
}
