/*
 * Finds the supertypes of a type, starting from a type declaration, an anonymous class, a simple
 * or qualified name that resolves to a type, a type binding, or the ? of a wildcard type. Each
 * entry point resolves a type binding and passes it to setSuper, which builds the value and calls
 * setValue. Only a type declaration also passes its source names. An interface yields a
 * two-element list of direct and indirect super-interfaces. A class yields one flat list headed by
 * its direct superclass. A null binding leaves the value unset.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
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
 * Returns the extended classes or implemented interfaces of a given type.
 * For an interface the value is
 * [[direct-super-interfaces], [indirect-super-interfaces]];
 * for a class it is the direct superclass followed by its type hierarchy.
 */
public class ExtendsLookup extends JavaLookup {

	public ExtendsLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		/**
		 * Set super class or interface of current node into lookup list.
		 * 
		 * @param superNames
		 *            the AST Node representation of super classes/interfaces.
		 * @param node
		 *            ITypeBinding object
		 */
		private void setSuper(IXName[] superNames, IXTypeBinding node) {
			if (!isNullBinding(node)) {
				if (node.isInterface()) {
					// ITypeBinding node is an interface.
					List list = new ArrayList();
					List current = new ArrayList();
					List indirect = new ArrayList();

					IXTypeBinding[] interfaces = node.getInterfaces();
					// When superNames is given, it is indexed by the same i as interfaces, so it
					// must hold at least as many entries in the same order. When it is absent, the
					// interface bindings themselves are listed.
					for (int i = 0; i < interfaces.length; i++) {
						if (superNames != null) {
							// For a qualified name only its getName() part is stored, not the
							// whole qualified name.
							if (superNames[i].isQualifiedName()) {
								current.add(((IXQualifiedName) superNames[i]).getName()); // Qualified
							} else {
								current.add(superNames[i]); // Simple name
							}
						} else {
							current.add(interfaces[i]);
						}
						// The hierarchies of all direct interfaces are merged into one flat list.
						// addAll keeps any entries that repeat across them.
						List si = getTypeHierarchy(interfaces[i], false, INTERFACE);
						indirect.addAll(si);
					}

					list.add(current);
					list.add(indirect);
					setValue(list);
				} else {
					// ITypeBinding node is a class.
					IXTypeBinding superTb = node.getSuperclass(); // superclass
					List list = getTypeHierarchy(superTb, false, CLASS);
					// Each name is inserted at index 0, so the source name ends up ahead of the
					// superclass hierarchy. For example, for "class A extends B" the list becomes
					// [B, then the hierarchy of B]. With no source names, the superclass binding
					// takes that first slot instead.
					if (superNames != null) {
						for (int i = 0; i < superNames.length; i++) {
							if (superNames[i].isQualifiedName()) {
								list.add(0, ((IXQualifiedName) superNames[i]).getName()); // Qualified
							} else {
								list.add(0, superNames[i]); // Simple name
							}
						}
					} else {
						list.add(0, superTb);
					}
					setValue(list);
				}
			}
		}

		@Override
		public boolean visit(IXTypeDeclaration node) {
			List list = new ArrayList();
			if (node.isInterface()) {
				// An interface uses its declared super-interface names. A class uses at most one
				// superclass name, so a class with no extends clause leaves the list empty.
				list = node.superInterfaces();
			} else {
				if (node.getSuperclass() != null) {
					list.add(node.getSuperclass());
				}
			}
			IXName[] names = null;
			// An empty list is turned into null, which makes setSuper take the supertypes from the
			// binding alone.
			if (list.size() > 0) {
				names = (IXName[]) list.toArray(new IXName[list.size()]);
			}
			setSuper(names, node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXAnonymousClassDeclaration node) {
			setSuper(null, node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			IXBinding b = node.resolveBinding();
			if (!isNullBinding(b) && b.getKind() == IXBinding.TYPE) {
				setSuper(null, (IXTypeBinding) b);
			}
			return false;
		}

		@Override
		public boolean visit(IXTypeBinding binding) {
			if (!isNullBinding(binding)) {
				setSuper(null, binding);
			}
			return false;
		}

		@Override
		public boolean visit(IXQualifiedName node) {
			IXBinding b = node.resolveBinding();
			if (!isNullBinding(b) && b.getKind() == IXBinding.TYPE) {
				setSuper(null, (IXTypeBinding) b);
			}
			return false;
		}
		
		@Override
		public boolean visit(IXQMark node) {
			// The ? token has no type binding of its own, so the enclosing wildcard type's binding
			// is used. A ? outside a wildcard type sets nothing.
			IXASTNode parent = node.getParent();
			if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
				IXWildcardType wildCardType = (IXWildcardType) parent;
				IXTypeBinding tb = wildCardType.resolveBinding();
				if(!isNullBinding(tb)){
					setSuper(null, tb);
				}
			}
			return false;
		}
	};
}
