/*
 * Selects setter methods for the shared method-name check, excluding names that start with ejb,
 * methods whose binding does not resolve, and methods that override another.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 * SETA Rule.
 *
 */
public class SETA extends AbstractCheckMethodName {
	public SETA(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean isValidMethod(IXMethodDeclaration mdecl) {
		String name = mdecl.getName().getIdentifier();
		if (name.startsWith("ejb"))
			return false;
		IXMethodBinding mbind = mdecl.resolveBinding();
		// The short-circuit || means the override lookup runs only on a binding that has already
		// passed isNullBinding.
		if (isNullBinding(mbind) || mbind.getOverriddenMethodBinding(false, false) != null)
			return false;
		if (!RulesUtil.isSetter(mdecl))
			return false;
		return true;
	}

}
