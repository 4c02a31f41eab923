/*
 * Reports local variable declarations whose variables get no initial value. Such declarations can
 * be full statements or declaration expressions. getHeadNodeTypes limits the rule to these two
 * node kinds, and build installs a NodeChecker and a DefaultJavaErrorDisplay on the head node. The
 * checker skips virtual nodes and final declarations. It then builds one error for each declared
 * variable without an assignment operator, stores the list under the "ERRORS" attribute and
 * returns TRUE if there is at least one.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class LV extends JavaRule {

    public LV(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        // The checker marks offending declarations and attaches their errors to the node; the
        // display object is what presents them.
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes() {
        // Only these two node kinds ever reach NodeChecker.check, which is what lets its else
        // branch cast straight to a declaration expression.
        return HEAD_NODE_TYPES;
    }

    //-------- private --------

    private static final int[] HEAD_NODE_TYPES = {IXASTNode.VARIABLE_DECLARATION_STATEMENT, IXASTNode.VARIABLE_DECLARATION_EXPRESSION};

    /**
     * Inspects one declaration node and reports every variable in it that is declared without an
     * initializer.
     */
    private final class NodeChecker implements IJavaNodeChecker {
        @Override
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)throws Exception {
            // Virtual nodes are never reported; FALSE tells the framework this node has no
            // violation.
            if( javaNode.isVirtualNode() ) {
                return ICheckerType.FALSE;
            }

            List<JtestError> errors = new ArrayList<JtestError>();
            List<IXVariableDeclarationFragment> xVariableDeclarationFragmentList;
            // The head node types are only VARIABLE_DECLARATION_STATEMENT and
            // VARIABLE_DECLARATION_EXPRESSION, so anything that is not a
            // VARIABLE_DECLARATION_STATEMENT is a declaration expression and the cast in the else
            // branch holds.
            if( javaNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT ) {
                IXVariableDeclarationStatement xVariableDeclarationStatement
                        = (IXVariableDeclarationStatement)javaNode;
                // A final declaration is skipped as a whole, so a blank final such as "final int
                // x;" that is assigned later is never reported.
                if( XModifierUtil.isFinal(xVariableDeclarationStatement.getModifiers()) ) {
                    return ICheckerType.FALSE;
                }
                xVariableDeclarationFragmentList = xVariableDeclarationStatement.fragments();
            } else {
                IXVariableDeclarationExpression xVariableDeclarationExpression
                        = (IXVariableDeclarationExpression)javaNode;
                if( XModifierUtil.isFinal(xVariableDeclarationExpression.getModifiers()) ) {
                    return ICheckerType.FALSE;
                }
                xVariableDeclarationFragmentList
                        = xVariableDeclarationExpression.fragments();
            }

            // Each fragment is judged on its own: "int a, b = 2;" yields one error, for a, while
            // "int a, b;" yields two.
            for( IXVariableDeclarationFragment xVariableDeclarationFragment : xVariableDeclarationFragmentList ) {
                // A null assignment operator is taken to mean the fragment has no "= value" part.
                if( xVariableDeclarationFragment.getOptionalAssignmentOperator() == null ) {
                    IXSimpleName xSimpleName = xVariableDeclarationFragment.getName();
                    // The error points at the variable's name, and message 1 gets the identifier
                    // as its argument.
                    errors.add(new JtestError(getPosition(xSimpleName),
                                              getErrorMessage(1, xSimpleName.getIdentifier())));
                }
            }
            // The attribute is set only when something was found, so nodes without violations
            // carry no error list.
            if( errors.size() > 0 ) {
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            } else {
                return ICheckerType.FALSE;
            }
        }
    };
}
