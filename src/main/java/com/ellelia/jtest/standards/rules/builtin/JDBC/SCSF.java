/*
 * Reports static fields whose resolved type has a qualified name starting with
 * java.sql.Connection. build attaches a NodeChecker to head nodes of the field-declaration kind,
 * along with a DefaultJavaErrorDisplay. For each matching declaration the checker builds one
 * JtestError per declared variable, stores the list on the node under ERRORS and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.JDBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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

public class SCSF extends JavaRule {

    private class NodeChecker implements IJavaNodeChecker {

        /**
         * Virtual nodes and fields whose type does not resolve return FALSE. The cast to
         * IXFieldDeclaration relies on NODE_TYPES limiting head nodes to field declarations.
         */
        public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
            if (javaNode.isVirtualNode()) { return ICheckerType.FALSE; }

            List<JtestError> errors = new ArrayList<JtestError>();
            IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration) javaNode;

            IXTypeBinding typeBinding = fieldDeclaration.getType().resolveBinding();
            if (isNullBinding(typeBinding)) { return ICheckerType.FALSE; }

            // Both the type prefix and the static modifier are required, so an instance Connection
            // field or a static String field produces no error.
            if (typeBinding.getQualifiedName2().startsWith(JAVA_SQL_CONN) && XModifierUtil.isStatic(fieldDeclaration.getModifiers())) {
                List<IXVariableDeclarationFragment> fieldFragments = fieldDeclaration.fragments();
                // A declaration like `static Connection a, b;` has two fragments and so yields two
                // errors. Each error is positioned at its own name and uses message 1 with that
                // identifier.
                for (IXVariableDeclarationFragment fieldFragment : fieldFragments) {
                    IXSimpleName fieldName = fieldFragment.getName();
                    errors.add(new JtestError(getPosition(fieldName), getErrorMessage(1, fieldName.getIdentifier())));
                }
            }

            // TRUE is returned only when at least one error was recorded; otherwise ERRORS is left
            // unset on the node.
            if (!errors.isEmpty()) {
                node.setAttribute("ERRORS", errors);
                return ICheckerType.TRUE;
            } else {
                return ICheckerType.FALSE;
            }
        }

    }

    private static final int[] NODE_TYPES = new int[] { IXASTNode.FIELD_DECLARATION };

    private static final String JAVA_SQL_CONN = "java.sql.Connection"; //$NON-NLS-1$

    public SCSF(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

}
