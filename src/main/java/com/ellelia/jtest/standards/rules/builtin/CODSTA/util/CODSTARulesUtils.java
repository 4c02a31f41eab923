package com.ellelia.jtest.standards.rules.builtin.CODSTA.util;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.List;

public class CODSTARulesUtils {
	private static final String _CLONEABLE_CLASS = "java.lang.Cloneable"; //$NON-NLS-1$
	
	private static final String _CLONE_METHOD = "clone";   //$NON-NLS-1$
	
	/**
	 * Returns <code>true</code> if the method is actually the clone method
	 * 
	 * @param mb the given method binding
	 * @return true if the method is the clone method
	 */
	public static boolean isCloneMethod(IXMethodBinding mb) {
	        // Only the no-argument "clone" counts, so overloads such as clone(int) are not treated
	        // as the clone method. The declaring type is not checked.
	        if(_CLONE_METHOD.equals(mb.getName()) && mb.getParameterTypes().length == 0)
	            return true;
	        return false;
	}
	
	/**
	 * Returns <code>true</code> if the type is actually implements(either the type or its supertypes) Cloneable
	 * 
	 * @param type the given type binding
	 * @return true if the type implements Cloneable
	 */
	public static boolean isImplementingCloneable(IXTypeBinding type) {
	        // Cloneable inherited from any supertype also counts, so the whole type hierarchy list
	        // is searched, not just the type's own interfaces.
	        List<IXTypeBinding> typelist = type.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
	        return type.isHierarchyContain(typelist, _CLONEABLE_CLASS);
	}

}
