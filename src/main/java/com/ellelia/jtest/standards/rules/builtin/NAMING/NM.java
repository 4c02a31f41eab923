/*
 * Limits the shared method-name check to instance methods: any method declaration whose modifiers
 * lack static is accepted for pattern checking.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * NM Rule.
 */
public class NM extends AbstractCheckMethodName {
	public NM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean isValidMethod(IXMethodDeclaration node) {
		return !XModifierUtil.isStatic(node.getModifiers());
	}
}
