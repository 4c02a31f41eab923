/*
 * Flags labeled statements inside a switch whose label starts with "case". For example, "case1:
 * foo();" is a label followed by a statement, not the branch case 1. SwitchChecker collects the
 * offending label names into the node's "ERROR" attribute. SwitchError then reads that list and
 * reports each name, suggesting the intended case form.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * PB_TLS rule implementation.
 */
public final class TLS extends JavaRule {

    // switch statement nodes
    private static final int[] HEAD_NODES = { IXASTNode.SWITCH_STATEMENT };

    public TLS(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        head_node.setNodeChecker(new SwitchChecker());
        head_node.setErrorDisplay(new SwitchError());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // Only switch statements are head nodes, so the cast in SwitchChecker.check always
        // receives an IXSwitchStatement.
        return HEAD_NODES;
    }

    private final static class SwitchChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(final Node node, IXASTNode javanode) {
            final IXSwitchStatement sstat = (IXSwitchStatement) javanode;

            // labeled statements inside the switch
            final List<IXLabeledStatement> list = sstat.findNodes(new int[] { IXASTNode.LABELED_STATEMENT });

            List<IXSimpleName> errors = new ArrayList<IXSimpleName>();

            // look for labels that start with "case"
            for (final IXLabeledStatement label : list) {
                final IXSimpleName name = label.getLabel();
                // The test is case-sensitive, so "Case1" is not flagged, while any label beginning
                // with "case", such as "cases", is.
                if (name.getIdentifier().startsWith("case")) {
                    errors.add(name);
                }
            }
            if (errors.size() > 0) {
                // The attribute is set only when the list is non-empty; SwitchError reads it back
                // under the same key.
                node.setAttribute("ERROR", errors);
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }

    }

    private final class SwitchError implements IJavaErrorDisplay {

        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {

            // It is null for a node the checker did not flag, and then the returned list is empty.
            final List<IXSimpleName> names = (List<IXSimpleName>) node.getAttribute("ERROR");

            final List<JtestError> errors = new ArrayList<JtestError>();

            if (names != null) {
                for (final IXSimpleName name : names) {
                    String label = name.getIdentifier();
                    // Dropping the first four characters removes the "case" prefix, which check
                    // guarantees is present. For example, label "case2" becomes "case 2", and a
                    // bare "case" becomes "case ".
                    String id = new StringBuilder("case ").append(label.substring(4)).toString();
                    // Message 1 receives the label as written and the suggested case text.
                    JtestError error = new JtestError(getPosition(name), getErrorMessage(1, label, id));
                    errors.add(error);
                }
            }
            return JavaRule.toJtestErrorArray(errors);
        }
    }

}
