/*
 * Answers a lookup with the exceptions a method declares, together with the supertypes of those
 * exceptions. A method declaration supplies the names written in its throws clause, while a simple
 * name or a method binding supplies the resolved exception types. Both paths end in setThrows,
 * which publishes the result with setValue. A default constructor publishes null, and a binding
 * that isNullBinding rejects publishes nothing.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Find a method's thrown types
 */
public class ThrowsLookup extends JavaLookup {

	public ThrowsLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	@SuppressWarnings("unchecked")
	private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

		// Publishes a two-element list: first the declared exceptions, then the supertypes of
		// each, gathered with getTypeHierarchy(…, false, ALL_TYPES). If both arguments are null,
		// nothing is set.
		private void setThrows(IXName[] nlist, IXTypeBinding[] throwlist) {
			if (nlist == null && throwlist == null) {
				return;
			}

			List current = new ArrayList();
			List indirect = new ArrayList();

			if (nlist != null) {
				for (int i = 0; i < nlist.length; i++) {
					// The stored entry may be shortened to the name that getName returns, but the
					// hierarchy below still resolves the full nlist[i].
					if (nlist[i].isQualifiedName()) {
						current.add(((IXQualifiedName) nlist[i]).getName());
					} else {
						current.add(nlist[i]);
					}

					// addAll keeps duplicates, so if two declared exceptions share a supertype,
					// that supertype appears twice in the second list.
					List sthrows = getTypeHierarchy(getTypeBinding(nlist[i].resolveBinding()), false, ALL_TYPES);
					indirect.addAll(sthrows);
				}
			} else {
				// Reached only when throwlist is non-null, because the guard has already returned
				// when both are null. On this path the first list holds type bindings instead of
				// name nodes.
				for (int i = 0; i < throwlist.length; i++) {
					current.add(throwlist[i]);

					List sthrows = getTypeHierarchy(throwlist[i], false, ALL_TYPES);
					indirect.addAll(sthrows);
				}
			}

			List list = new ArrayList();
			list.add(current);
			list.add(indirect);

			setValue(list);
		}

		@Override
		public boolean visit(IXDefaultConstructor node) {
			setValue(null);
			return false;
		}

		@Override
		public boolean visit(IXMethodDeclaration node) {
			List<IXName> tlist = node.thrownExceptions();
			// An empty throws clause gives an empty array rather than null, so two empty lists are
			// still published.
			setThrows(tlist.toArray(new IXName[tlist.size()]), null);
			return false;
		}

		@Override
		public boolean visit(IXSimpleName node) {
			IXMethodBinding mb = getMethodBinding(node.resolveBinding());
			visit(mb);

			return false;
		}

		@Override
		public boolean visit(IXMethodBinding binding) {
			if (!isNullBinding(binding)) {
				// If getExceptionTypes returns null, setThrows receives two nulls and publishes
				// nothing.
				setThrows(null, binding.getExceptionTypes());
			}

			return false;
		}

	};

}
