/*
 * Reports whether a type is generic. Type, record and anonymous class declarations, simple and
 * qualified names that resolve to a type, bare type bindings and the ? of a wildcard all reach one
 * helper as a type binding. That helper swaps the binding for its type declaration binding before
 * asking isGenericType, so the answer comes from the declaring type rather than from the binding
 * as found. Inputs that resolve to nothing, or to a non-type, record no value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsGenericTypeLookup extends JavaLookup {

	public IsGenericTypeLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		private void setTypeKind(IXTypeBinding node) {
			if (!isNullBinding(node)) {
				// Both the incoming binding and the declaration binding derived from it are
				// null-checked, and either being null leaves the result unset.
				node = node.getTypeDeclarationBinding();
				if (!isNullBinding(node)) {
					setBooleanValue(node.isGenericType());
				}
			}
		}

		// ClassDeclaration TypeParameters opt Superclass opt Superinterfaces opt ClassBody
		// NormalInterfaceDeclaration TypeParameters ExtendsInterfaces opt InterfaceBody
		@Override
		public boolean visit(IXTypeDeclaration node) {
			setTypeKind(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXRecordDeclaration node) {
			setTypeKind(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXAnonymousClassDeclaration node) {
			setTypeKind(node.resolveBinding());
			return false;
		}

		// TypeParameter:
		// TypeVariable TypeBoundsopt
		// WildcardBound:
		// extends ReferenceType
		// super ReferenceType
		// ClassType TypeArguments opt . Identifier
		@Override
		public boolean visit(IXSimpleName node) {
			IXBinding b = node.resolveBinding();
			// This is the same kind test as the qualified-name case below: a name bound to a
			// method or variable is ignored, and the check makes the cast valid.
			if (!isNullBinding(b) && b.getKind() == IXBinding.TYPE) {
				setTypeKind((IXTypeBinding) b);
			}
			return false;
		}

		@Override
		public boolean visit(IXTypeBinding binding) {
			if (!isNullBinding(binding)) {
				setTypeKind(binding);
			}
			return false;
		}

		@Override
		public boolean visit(IXQualifiedName node) {
			IXBinding b = node.resolveBinding();
			if (!isNullBinding(b) && b.getKind() == IXBinding.TYPE) {
				setTypeKind((IXTypeBinding) b);
			}
			return false;
		}

		@Override
		public boolean visit(IXQMark node) {
			IXASTNode parent = node.getParent();
			// A ? counts only when its parent is a wildcard type, whose binding then stands in for
			// it; a ? anywhere else records nothing.
			if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
				IXWildcardType wildcard = (IXWildcardType)parent;
				setTypeKind(wildcard.resolveBinding());
			}
			return false;
		}

	};
}
