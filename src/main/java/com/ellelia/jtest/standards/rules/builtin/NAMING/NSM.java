/*
 * Limits the shared method-name check to static methods: a declaration is accepted only when its
 * modifiers include static.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * NSM Rule.
 */
public class NSM extends AbstractCheckMethodName {
	public NSM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean isValidMethod(IXMethodDeclaration node) {
		return XModifierUtil.isStatic(node.getModifiers());
	}
}
