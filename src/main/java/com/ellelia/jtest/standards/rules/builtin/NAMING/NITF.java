/*
 * Limits the shared type-name check to interface declarations: interface checking is turned on,
 * and null nodes and class declarations are rejected.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * NITF Rule.
 *
 */
public class NITF extends AbstractCheckTypeName {
	public NITF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean checkInterface() {
		return true;
	}

	@Override
	protected boolean isValidType(IXTypeDeclaration node) {
		if (node == null || !node.isInterface()) {
			return false;
		}
		return true;
	}
}
