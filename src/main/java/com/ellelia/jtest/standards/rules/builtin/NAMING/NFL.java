package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * NFL Rule.
 */
public class NFL extends AbstractCheckVariableName {
	public NFL(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean isValidVariable(IXASTNode node) {
		// Checked only when the binding resolves, the variable is not a field, the node is not of
		// type SINGLE_VARIABLE_DECLARATION, and the variable is final.
		IXVariableBinding vb = getVariableBinding(node);
		if (isNullBinding(vb)) {
			return false;
		}
		if (vb.isField()) {
			return false;
		}
		if (node.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
			return false;
		}
		return XModifierUtil.isFinal(vb.getModifiers());
	}
}
