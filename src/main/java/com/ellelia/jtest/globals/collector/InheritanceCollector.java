/*
 * Builds a name-keyed graph of Java types from parser bindings, recording for each type its
 * declared method signatures, its parent types and, once updateChildInheritance has run, its child
 * types. collectInheritance walks up the hierarchy recursively and must run before
 * updateChildInheritance, which adds the reverse parent-to-child edges.
 * getInheritedMethodSignatures gathers signatures from all ancestors and caches each ancestor's
 * result, while getOverridingMethodSignatures gathers them from all descendants without caching.
 * Constructors are stored under a shared placeholder name, so constructors with equal parameters
 * match across types.
 */
package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.util.XUtil;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class InheritanceCollector implements IJtestLogger {
	private static final String SIMPLIFIED_CONSTRUCTOR_NAME = "-ctr-";

	/**
	 * Keyed by the first qualified-name form; several bindings with the same first name but
	 * different second names share one entry.
	 */
	private final ConcurrentHashMap<String, TypeInfo> _hInheritance = new ConcurrentHashMap<>();
	private final ReentrantLock _lock = new ReentrantLock();

	public void collectInheritance(IXTypeBinding xTypeBinding) {
		String sTypeQualifiedName = XUtil.getTypeQualifiedName(xTypeBinding);
		String sTypeQualifiedName2 = XUtil.getTypeQualifiedName2(xTypeBinding);

		// Unlocked fast path: the second name is checked because one entry can gather several
		// bindings, and only an already processed pair is skipped.
		if (_hInheritance.containsKey(sTypeQualifiedName) && _hInheritance.get(sTypeQualifiedName)._hsProcessedTypeQNames.contains(sTypeQualifiedName2)) {
			// type has been collected
			return;
		}

		List<IXTypeBinding> xParentBindings = null;
		this._lock.lock();
		try {
			// Re-checked under the lock, since another thread may have finished the same type
			// between the fast check and acquiring the lock.
			if (_hInheritance.containsKey(sTypeQualifiedName) && _hInheritance.get(sTypeQualifiedName)._hsProcessedTypeQNames.contains(sTypeQualifiedName2)) {
				// type has been collected
				return;
			}

			Set<String> hsMethodSignatures = collectMethodSignatures(xTypeBinding);
			TypeInfo typeInfo = _hInheritance.get(sTypeQualifiedName);
			if (typeInfo == null) {
				typeInfo = new TypeInfo(hsMethodSignatures);
				_hInheritance.put(sTypeQualifiedName, typeInfo);
			} else {
				// A new second name for a known entry merges its declared signatures into the
				// existing set instead of replacing it.
				typeInfo.appendMethodSignature(hsMethodSignatures);
			}
			typeInfo._hsProcessedTypeQNames.add(sTypeQualifiedName2);

			xParentBindings = xTypeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, false, false);

			// add inheritance relation
			for (IXTypeBinding xParentTypeBinding : xParentBindings) {
				typeInfo.addParentType(XUtil.getTypeQualifiedName(xParentTypeBinding));
			}
		} finally {
			// The lock is released before recursing into the parents below, so it is held for one
			// type at a time.
			this._lock.unlock();
		}

		if (xParentBindings == null) {
			return;
		}

		for (IXTypeBinding xParentTypeBinding : xParentBindings) {
			// recursively collect parent type
			collectInheritance(xParentTypeBinding);
		}
	}

	/**
	 * {@link #collectInheritance(IXTypeBinding)} is supposed to be called before
	 * this method
	 */
	public void updateChildInheritance(Collection<String> cTypeQualifiedName) {
		// Reverse edges are added only for the types listed here; a parent missing from the map is
		// logged and skipped.
		for (String sType : cTypeQualifiedName) {
			TypeInfo typeInfo = this._hInheritance.get(sType);
			if (typeInfo == null) {
				warn("Type inheritance not found: " + sType);
				continue;
			}

			for (String sParentType : typeInfo._hsParentType) {
				TypeInfo parentTypeInfo = this._hInheritance.get(sParentType);
				if (parentTypeInfo == null) {
					warn("Parent type not found: " + sParentType);
					continue;
				}
				parentTypeInfo._hsChildType.add(sType);
			}
		}
	}

	public Set<String> getOverridingMethodSignatures(String sTypeQualifiedName) {
		Set<String> hsOverridingMethodSignature = new HashSet<>();

		TypeInfo typeInfo = this._hInheritance.get(sTypeQualifiedName);
		if (typeInfo == null) {
			warn("Type inheritance not found: " + sTypeQualifiedName);
			return hsOverridingMethodSignature;
		}

		// Recursing through each child also pulls in that child's descendants, so the result
		// covers the whole subtree below the type but not the type's own signatures.
		for (String sChildType : typeInfo._hsChildType) {
			appendOverridingAndSelfMethodSignatures(sChildType, hsOverridingMethodSignature);
		}

		return hsOverridingMethodSignature;
	}

	public Set<String> getInheritedMethodSignatures(String sTypeQualifiedName) {
		Set<String> hsInheritedMethodSignature = new HashSet<>();

		TypeInfo typeInfo = this._hInheritance.get(sTypeQualifiedName);
		if (typeInfo == null) {
			warn("Type inheritance not found: " + sTypeQualifiedName);
			return hsInheritedMethodSignature;
		}
		// Each parent contributes its own signatures plus its cached ancestor signatures, so the
		// result spans every ancestor and excludes the type's own methods.
		for (String sParentType : typeInfo._hsParentType) {
			appendInheritedAndSelfMethodSignatures(sParentType, hsInheritedMethodSignature);
		}

		return hsInheritedMethodSignature;
	}

	public static String simplifyConstructorMethodSignature(String sMethodSignature) {
		if (sMethodSignature == null) {
			return null;
		}

		// The greedy pattern replaces everything up to the last opening parenthesis, e.g.
		// "a.B.B(int,String)" becomes "-ctr-(int,String)"; a string without a parenthesis is
		// returned unchanged.
		return sMethodSignature.replaceAll(".*\\(", SIMPLIFIED_CONSTRUCTOR_NAME + "(");
	}

	private void appendOverridingAndSelfMethodSignatures(String sTypeQualifiedName, Set<String> hsMethodSignature) {
		TypeInfo typeInfo = this._hInheritance.get(sTypeQualifiedName);
		if (typeInfo == null) {
			warn("Type inheritance not found: " + sTypeQualifiedName);
			return;
		}
		hsMethodSignature.addAll(typeInfo._hsMethodSignature);
		hsMethodSignature.addAll(getOverridingMethodSignatures(sTypeQualifiedName));
	}

	private void appendInheritedAndSelfMethodSignatures(String sTypeQualifiedName, Set<String> hsMethodSignature) {
		TypeInfo typeInfo = this._hInheritance.get(sTypeQualifiedName);
		if (typeInfo == null) {
			warn("Type inheritance not found: " + sTypeQualifiedName);
			return;
		}

		hsMethodSignature.addAll(typeInfo._hsMethodSignature);
		// The ancestor set is computed once per parent and then reused; it is not recomputed if
		// more inheritance is collected later.
		if (typeInfo._hsInheritedMethodSignature == null) {
			typeInfo._hsInheritedMethodSignature = getInheritedMethodSignatures(sTypeQualifiedName);
		}
		hsMethodSignature.addAll(typeInfo._hsInheritedMethodSignature);
	}

	private Set<String> collectMethodSignatures(IXTypeBinding xTypeBinding) {
		Set<String> hsMethodSignature = new HashSet<>();
		for (IXMethodBinding xMethodBinding : xTypeBinding.getDeclaredMethods()) {
			if (xMethodBinding.isConstructor()) {
				// constructor should be regarded as any constructor is equal as overriding
				// constructor
				String sMethodSignature = SIMPLIFIED_CONSTRUCTOR_NAME + XUtil.getParamsSignature(xMethodBinding).orElse("");
				hsMethodSignature.add(sMethodSignature);
			} else {
				// method
				String sMethodSignature = XUtil.getNameWithParamsSignature(xMethodBinding).orElse("");
				hsMethodSignature.add(sMethodSignature);
			}
		}
		return hsMethodSignature;
	}

	private static class TypeInfo {
		private final Set<String> _hsMethodSignature = new HashSet<>();
		private Set<String> _hsParentType = new HashSet<>();
		private Set<String> _hsChildType = new HashSet<>();
		/**
		 * A concurrent set because the unlocked check in collectInheritance reads it while other
		 * threads may add to it under the lock.
		 */
		private Set<String> _hsProcessedTypeQNames = ConcurrentHashMap.newKeySet();
		private Set<String> _hsInheritedMethodSignature = null;

		public TypeInfo(Set<String> hsMethodSignature) {
			this._hsMethodSignature.addAll(hsMethodSignature);
		}

		public void appendMethodSignature(Set<String> hsMethodSignature) {
			this._hsMethodSignature.addAll(hsMethodSignature);
		}

		private void addParentType(String sParentType) {
			this._hsParentType.add(sParentType);
		}
	}
}
