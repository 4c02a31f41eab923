/*
 * Applies the shared type-name check to type declarations that JUnitUtil reports as test-case
 * classes.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

/**
 * NTEST Rule.
 *
 */
public class NTEST extends AbstractCheckTypeName {
	public NTEST(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean checkInterface() {
		return true;
	}

	@Override
	protected boolean isValidType(IXTypeDeclaration node) {
		// checkInterface returns true, so only a null node returns false here, and interfaces go
		// on to the test-case query.
		if (node == null || node.isInterface() && !checkInterface()) {
			return false;
		}
		return JUnitUtil.isTestCaseClass(node);
	}
}
