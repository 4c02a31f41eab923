/*
 * Finds a variable assigned in one case and again in a later case reached by fall-through. No node
 * checker is installed, so all the work happens in SwitchCaseError, which takes the switch
 * statement from the node and walks its cases in order. variables_assignment holds the variables
 * assigned since the last jump statement. Each case gathers its own assignments in continue_vars
 * and merges them in at its end, so a repeated assignment in a following case is reported.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Checks to make sure there is no assignment of values to the same variable in different case statements.
 * 
 */
public class DAV extends JavaRule {
    
    private static final int[] HEAD_NODES = new int[] {IXASTNode.SWITCH_STATEMENT};

    public DAV(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node headNode) {
        headNode.setErrorDisplay(new SwitchCaseError());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
    
    private final class SwitchCaseError implements IJavaErrorDisplay {
        
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            IXSwitchStatement sstmt = (IXSwitchStatement) node.getCurrentJavaNode();
            // Variables assigned in earlier cases that can still fall into the current one.
            Set<IXVariableBinding> variables_assignment = new HashSet<IXVariableBinding>();
            List<JtestError> errors = new ArrayList<JtestError>();
            List<IXSwitchCase> cases = sstmt.cases();
            for (int i = 0, size = cases.size(); i < size; ++i) {
                IXSwitchCase sc = cases.get(i);
                // assignments and statements that end the fall-through
                List<IXASTNode> children = sc.findNodes(new int[] { IXASTNode.ASSIGNMENT, IXASTNode.BREAK_STATEMENT,
                        IXASTNode.CONTINUE_STATEMENT, IXASTNode.RETURN_STATEMENT, IXASTNode.THROW_STATEMENT });
                // The current case's assignments are kept apart, so two assignments inside one
                // case are never compared with each other.
                List<IXVariableBinding> continue_vars = new ArrayList<IXVariableBinding>();
                for (Iterator<IXASTNode> iter = children.iterator(); iter.hasNext();) {

                    IXASTNode n = iter.next();
                    if (n.getNodeType() == IXASTNode.ASSIGNMENT) {
                        IXAssignment assign = (IXAssignment) n;
                        IXExpression left = assign.getLeftHandSide();
                        // Only assignments to a simple name whose binding kind is VARIABLE are
                        // tracked; any other left-hand side is ignored.
                        if (left.getNodeType() == IXASTNode.SIMPLE_NAME) {
                            IXSimpleName sn = (IXSimpleName) left;
                            IXBinding b = sn.resolveBinding();
                            if (!isNullBinding(b) && b.getKind() == IXBinding.VARIABLE) {
                                IXVariableBinding vb = (IXVariableBinding) b;
                                // make sure the assignment is contained within
                                // the
                                // current switchCase
                                if (isDirectlyInSwitchCaseScope(sc, assign)) {
                                    // Example: for case 1: x = 1; case 2: x = 2; break; the set
                                    // holds x after case 1, so the assignment in case 2 is
                                    // reported at its x.
                                    if (variables_assignment.contains(vb)) {
                                        errors.add(new JtestError(getPosition(sn), getErrorMessage(
                                                1, sn.getIdentifier())));
                                    }
                                    continue_vars.add(vb);
                                }
                            }
                        }
                    } else {
                        // A break, continue, return or throw ends fall-through. In any case but
                        // the last, both collections are emptied, so later cases start fresh and
                        // assignments already gathered in this case are dropped. In the last case
                        // no case follows, so scanning stops.
                        if (i + 1 < size) {
                            continue_vars.clear();
                            variables_assignment.clear();
                        } else {
                            break;
                        }
                    }
                }
                variables_assignment.addAll(continue_vars);
            }
            return toJtestErrorArray(errors);
        }

        // false when a nested type, control statement or switch construct lies in between
        private boolean isDirectlyInSwitchCaseScope(IXSwitchCase sc, IXASTNode n) {
            // Walks up from the assignment's parent. Reaching sc first means the assignment sits
            // among the case's own statements. A catch clause also stops the walk, so x = 1 inside
            // a catch block within the case returns false and is not tracked. Running out of
            // parents also yields false.
            for (IXASTNode parent = n.getParent(); parent != null; parent = parent.getParent()) {
                if (parent.equals(sc)) {
                    return true;
                }
                if (parent instanceof IXAbstractTypeDeclaration || parent instanceof IXAnonymousClassDeclaration 
                        || parent.isControlStatement()|| parent.getNodeType()==IXASTNode.SWITCH_CASE|| parent.getNodeType()==IXASTNode.SWITCH_STATEMENT
                        ||parent.getNodeType()==IXASTNode.CATCH_CLAUSE) {
                    return false;
                }
            }
            return false;
        }
    }    
}
