/*
 * Gives a name string for many kinds of Java node and binding, stored through the private setName
 * helper. Declarations, invocations, labels and method references give their simple identifier.
 * Qualified names, imports and module directives give dotted text. Bindings give their own names
 * only after a null check. Several inputs leave the value unset: an unresolved package
 * declaration, a parameter with no name, null bindings, and a '?' whose parent is not a wildcard
 * type.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXExportsDirective;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXProvidesDirective;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXRequiresDirective;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.jtest.parser.api.java.IXUsesDirective;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class NameLookup extends JavaLookup {

	public NameLookup(String menu) {
		super(menu);
	}

	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		// The one place where this visitor writes a value, so a change to how names are stored
		// only needs to be made here.
		private void setName(String name) {
			setValue(name);
		}

		// The name comes from the resolved binding, not from the source text; if the binding
		// cannot be resolved, no value is set.
		public boolean visit(IXPackageDeclaration node) {
			IXPackageBinding pb = node.resolveBinding();
			if (!isNullBinding(pb)) {
				setName(pb.getName());
			}

			return false;
		}

		// An on-demand import gets ".*" appended, so the import of package a.b with a wildcard
		// gives "a.b.*". The null check stops the text "null.*" from being produced.
		public boolean visit(IXImportDeclaration node) {
			String name = CwjVisitor.getName(node.getName());
			if (name != null && node.isOnDemand()) {
				name += ".*"; //$NON-NLS-1$
			}

			setName(name);

			return false;
		}

		// Gives only the simple identifier, not the enclosing package or outer type.
		public boolean visit(IXTypeDeclaration node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		public boolean visit(IXDefaultConstructor node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		public boolean visit(IXMethodDeclaration node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		public boolean visit(IXVariableDeclarationFragment node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		// A missing name returns without setting anything, where the other declaration cases would
		// fail on a null name.
		public boolean visit(IXSingleVariableDeclaration node) {
			IXSimpleName xSimpleName = node.getName();

			if (xSimpleName == null) {
				return false;
			}

			setName(xSimpleName.getIdentifier());

			return false;
		}

		// An anonymous class has no declared name, so the name of the type it is based on is used
		// instead.
		public boolean visit(IXAnonymousClassDeclaration node) {
			setName(node.getTypeName().getIdentifier());
			return false;
		}

		public boolean visit(IXSimpleName node) {
			setName(node.getIdentifier());
			return false;
		}

		// Keeps the full dotted text, so a name written as java.util.List gives "java.util.List".
		public boolean visit(IXQualifiedName node) {
			setName(node.getFullyQualifiedName());
			return false;
		}

		public boolean visit(IXMethodInvocation node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		// The binding is first swapped for its declaration binding and checked for null again. For
		// an array the element type's name is used instead, so a String[] binding gives "String".
		public boolean visit(IXTypeBinding binding) {
			if (!isNullBinding(binding)) {
				binding = binding.getTypeDeclarationBinding();
				if (!isNullBinding(binding)) {
					String name = binding.getName();
					if (binding.isArray()) {
						name = binding.getElementType().getName();
					}

					setName(name);
				}
			}

			return false;
		}

		public boolean visit(IXMethodBinding binding) {
			if (!isNullBinding(binding)) {
				setName(binding.getName());
			}

			return false;
		}

		public boolean visit(IXVariableBinding binding) {
			if (!isNullBinding(binding)) {
				setName(binding.getName());
			}

			return false;
		}

		// An unnamed package gives the empty string, so callers get a value rather than an unset
		// one.
		public boolean visit(IXPackageBinding binding) {
			if (!isNullBinding(binding)) {
				if (binding.isUnnamed()) {
					setName("");
				} else {
					setName(binding.getName());
				}
			}
			return false;
		}

		public boolean visit(IXLabeledStatement node) {
			setName(node.getLabel().getIdentifier());
			return false;
		}

		@Override
		public boolean visit(IXAnnotationTypeDeclaration node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		@Override
		public boolean visit(IXAnnotationTypeMemberDeclaration node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		@Override
		public boolean visit(IXEnumDeclaration node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		@Override
		public boolean visit(IXEnumConstantDeclaration node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		@Override
		public boolean visit(IXRecordDeclaration node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		// Only a '?' directly inside a wildcard type is named, using the wildcard's resolved
		// binding. The node-type check keeps the cast valid, and any other parent leaves the value
		// unset.
		@Override
		public boolean visit(IXQMark node) {
			IXASTNode parent = node.getParent();
			if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
				IXWildcardType wild_card_type = (IXWildcardType)parent;
				IXTypeBinding tb = wild_card_type.resolveBinding();
				if (!isNullBinding(tb)) {
					setName(tb.getName());
				}
			}
			return false;
		}

		// For method references, the name is the identifier after the "::", not the qualifier
		// before it.
		@Override
		public boolean visit(IXExpressionMethodReference node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		@Override
		public boolean visit(IXSuperMethodReference node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		@Override
		public boolean visit(IXTypeMethodReference node) {
			setName(node.getName().getIdentifier());
			return false;
		}

		// Module directives give the fully qualified name each directive holds, as dotted text.
		@Override
		public boolean visit(IXRequiresDirective node) {
			setName(node.getName().getFullyQualifiedName());
			return false;
		}

		@Override
		public boolean visit(IXExportsDirective node) {
			setName(node.getName().getFullyQualifiedName());
			return false;
		}

		@Override
		public boolean visit(IXOpensDirective node) {
			setName(node.getName().getFullyQualifiedName());
			return false;
		}

		@Override
		public boolean visit(IXProvidesDirective node) {
			setName(node.getName().getFullyQualifiedName());
			return false;
		}

		@Override
		public boolean visit(IXUsesDirective node) {
			setName(node.getName().getFullyQualifiedName());
			return false;
		}

	};
}
