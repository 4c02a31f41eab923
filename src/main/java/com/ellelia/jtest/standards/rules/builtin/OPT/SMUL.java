package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Reports multiplications that could be replaced by a shift operation.
 */
public class SMUL extends BitWise {

    public SMUL(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Tells BitWise to examine only the right operand of the multiplication.
     */
    @Override
    protected boolean checkRightHandSideOnly() {
        return true;
    }

    @Override
    protected String getOperator() {
        return "*";
    }
}
