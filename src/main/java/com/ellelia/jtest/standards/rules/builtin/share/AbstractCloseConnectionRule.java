package com.ellelia.jtest.standards.rules.builtin.share;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;

/**
 * <p>The common behavior for rules which check for opening a connection to an external resource in a method without
 * corresponding calls to close or otherwise free the connection.</p>
 */
public abstract class AbstractCloseConnectionRule extends AbstractParameterizedRule {
    // method declarations
    private static final int[] METH_DECLS = {IXASTNode.METHOD_DECLARATION};

    /**
     * The value equals the name, so the constant can serve as a parameter key.
     */
    public static final String ADDITIONAL_CLOSE_METHODS = "ADDITIONAL_CLOSE_METHODS"; //$NON-NLS-1$

    /**
     * The constructor is package-private, so only rules in this package can extend this class.
     */
    AbstractCloseConnectionRule(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Returns the same shared array every time, so callers must not write into it.
     */
    @Override
    protected int[] getHeadNodeTypes() {
        return METH_DECLS;
    }
}
