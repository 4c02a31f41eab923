/*
 * Base for rules that flag break or continue statements: getErrorDisplay hands out a JumpError,
 * which reads the node stored under the node's "ERROR" attribute and reports it as at most one
 * positioned error with message 1 or 2.
 */
package com.ellelia.jtest.standards.rules.builtin.share;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Rules to check for "break" or "continue" statement.
 * </p>
 */

public abstract class AbstractBreakContinueRule extends AbstractParameterizedRule {
    protected AbstractBreakContinueRule(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * Each call builds a new JumpError rather than sharing one instance.
     */
    protected IJavaErrorDisplay getErrorDisplay() {
        return new JumpError();
    }

    /**
     * An inner class, so every instance belongs to the rule object that created it.
     */
    protected class JumpError implements IJavaErrorDisplay {
        @Override
        public final List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
            IXASTNode errorNode = (IXASTNode) node.getAttribute("ERROR");
            List<JtestError> errors = new ArrayList<>();

            // With no "ERROR" attribute set, the list stays empty and no error is reported.
            if (errorNode != null) {
                // a break statement gives message 1, anything else (a continue statement) message 2
                errors.add(new JtestError(getPosition(errorNode), getErrorMessage(errorNode.getNodeType() == IXASTNode.BREAK_STATEMENT ? 1 : 2)));
            }
            return toJtestErrorArray(errors);
        }
    }
}
