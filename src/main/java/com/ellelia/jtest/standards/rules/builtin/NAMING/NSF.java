/*
 * Selects fields that are static but not final for the shared variable-name check.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * NSF Rule. 检查 static 非 final 字段的命名。
 */
public class NSF extends AbstractCheckVariableName {
	public NSF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean isValidVariable(IXASTNode node) {
        IXVariableBinding vb = getVariableBinding(node);
	    // Unresolved bindings and non-fields are rejected before the modifiers are read.
	    if (isNullBinding(vb)) {
		    return false;
		}
	    if (!vb.isField()){
	        return false;
	    }

        int modifier = vb.getModifiers();
        // A static final constant is rejected here, while a plain static field is accepted.
        if(XModifierUtil.isStatic(modifier) && !XModifierUtil.isFinal(modifier)){
            return true;
        }else{
            return false;
        }
	}
}
