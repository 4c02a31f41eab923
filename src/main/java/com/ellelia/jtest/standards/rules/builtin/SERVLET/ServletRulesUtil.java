package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

public class ServletRulesUtil {

    /**
     * This class holds only static helpers and cannot be instantiated.
     */
    private ServletRulesUtil() { }

    
    /* package  */static final String GENERIC_SERVLET = "javax.servlet.GenericServlet";
    static final String HTTP_SERVLET    = "javax.servlet.http.HttpServlet";

    /**
     * Returns <code>true</code> if the specified class represents a servlet. 
     * A servlet is defined as having <code>javax.servlet.GenericServlet</code> or
     * <code>javax.servlet.http.HttpServlet</code> as a superclass.
     * 
     * @param xTypeDeclaration the type declaration to check
     * @return <code>true</code> if the specified class extends <code>GenericServlet</code>
     *         or <code>HttpServlet</code> 
     */
	static boolean isServletClass(final IXTypeDeclaration xTypeDeclaration)
	{
		// An unresolved binding or an interface is rejected before the hierarchy is walked. Only a
		// class can qualify as a servlet.
		final IXTypeBinding ixTypeBinding = xTypeDeclaration.resolveBinding();
		if (JtestRule.isNullBinding(ixTypeBinding) || ixTypeBinding.isInterface())
		{
			return false;
		}

		IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(ixTypeBinding, true, true);
		for (IXTypeBinding type : hierarchy)
		{
			final String sQualifiedName = type.getQualifiedName2();
			// Names must match exactly and fully qualified, so a type with the same simple name in
			// another package does not qualify.
			if (GENERIC_SERVLET.equals(sQualifiedName) || HTTP_SERVLET.equals(sQualifiedName))
			{
				return true;
			}
		}
		return false;
	}


}
