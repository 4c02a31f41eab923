package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;

/**
 * Implemented by rules that need to know about dependency injection, such as fields set by a
 * framework or beans looked up by name.
 */
public interface IIOCRule {
	/**
	 * check whether the field is injected by spring/ejb/CDI framework.
	 * @param varDecl variable need to check
	 * @return true if the field is injected
	 */
	boolean isFieldInjectedByFramework(IXVariableDeclarationFragment varDecl);

	/**
	 * Get bean type from call to ApplicationContext.getBean
	 * @param methodInvocation a call to ApplicationContext.getBean
	 * @return bean's qualified name
	 */
	String getBeanQualifiedName(IXMethodInvocation methodInvocation);
}
