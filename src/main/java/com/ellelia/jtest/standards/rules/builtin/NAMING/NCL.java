package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Checks class names only. Interfaces are excluded both by checkInterface and by isValidType.
 */
public class NCL extends AbstractCheckTypeName {

	/**
	 * construct the rule to check the class name.
	 * 
	 * @param ruleTemplate the JtestRuleTemplate
	 */
	public NCL(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean checkInterface() {
		return false;
	}

	@Override
	protected boolean isValidType(final IXTypeDeclaration node) {
		// Any class is checked regardless of modifiers. Null nodes and interfaces are not.
		if (node == null || node.isInterface())
			return false;
		else
			return true;
	}

}
