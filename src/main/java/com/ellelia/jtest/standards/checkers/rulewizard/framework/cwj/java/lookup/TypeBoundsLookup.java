/*
 * Answers a lookup with the list of bounds attached to a type binding. The binding can be reached
 * from a type declaration, an anonymous class, a simple or qualified type name, a type binding, or
 * the ? of a wildcard. Each entry point resolves a binding and hands it to setTypeParameters,
 * which collects the bounds and publishes them with setValue. Names that resolve to something
 * other than a type, and bindings rejected by isNullBinding, publish nothing.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to determine the type bounds of a type parameter of a class, an interface,
 * a type name or a wildcard.
 */
public class TypeBoundsLookup extends JavaLookup {

	public TypeBoundsLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		// getTypeBounds is preferred, and the single getBound is used only when that is null or
		// empty. A binding with bounds {A, B} yields [A, B], while one with no bounds but bound C
		// yields [C]. Null entries are dropped, and when neither source gives anything an empty
		// list is still published.
		private void setTypeParameters(IXTypeBinding node) {
			if (!isNullBinding(node)) {
				List bounds = new ArrayList();

				IXTypeBinding[] ba = node.getTypeBounds();
				if (ba == null || ba.length == 0) {
					IXTypeBinding b = node.getBound();
					if (!isNullBinding(b)) {
						ba = new IXTypeBinding[]{b};
					}
				}

				for (int i = 0; ba != null && i < ba.length; i++) {
					if (!isNullBinding(ba[i])) {
						bounds.add(ba[i]);
					}
				}

				setValue(bounds);
			}
		}

		@Override
		public boolean visit(IXTypeDeclaration node) {
			setTypeParameters(node.resolveBinding());

			return false;
		}

		@Override
		public boolean visit(IXAnonymousClassDeclaration node) {
			setTypeParameters(node.resolveBinding());

			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			IXBinding b = node.resolveBinding();
			// The kind check guards the cast below, so a name bound to a variable or a method is
			// ignored.
			if (!isNullBinding(b) && (b.getKind() == IXBinding.TYPE)) {
				setTypeParameters((IXTypeBinding) b);
			}
			return false;
		}

		@Override
		public boolean visit(IXTypeBinding binding) {
			if (!isNullBinding(binding)) {
				setTypeParameters(binding);
			}
			return false;
		}

		@Override
		public boolean visit(IXQualifiedName node) {
			IXBinding b = node.resolveBinding();
			if (!isNullBinding(b) && (b.getKind() == IXBinding.TYPE)) {
				setTypeParameters((IXTypeBinding) b);
			}
			return false;
		}

		@Override
		public boolean visit(IXQMark node) {
			// A ? outside a wildcard type publishes nothing.
			IXASTNode parent = node.getParent();
			if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
				IXWildcardType wild_card_type = (IXWildcardType) parent;
				setTypeParameters(wild_card_type.resolveBinding());
			}

			return false;
		}

	};

}
