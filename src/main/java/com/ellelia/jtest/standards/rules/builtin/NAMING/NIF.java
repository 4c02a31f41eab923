/*
 * Picks the variables the shared variable-name check applies to: only resolved fields that are not
 * static.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * NIF Rule.
 */
public class NIF extends AbstractCheckVariableName {
	public NIF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean isValidVariable(IXASTNode node) {
	    IXVariableBinding vb = getVariableBinding(node);
		if (isNullBinding(vb)) {
			return false;
		}
        // Locals and parameters are dropped here, so the static test below only ever sees field
        // modifiers.
        if (!vb.isField()){
            return false;
        }

	    int modifier = vb.getModifiers();
		return !XModifierUtil.isStatic(modifier);
	}
}
