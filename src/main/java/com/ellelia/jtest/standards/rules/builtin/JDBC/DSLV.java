/*
 * Reports each local variable whose declared type resolves and has javax.sql.DataSource among its
 * super interfaces. For every method declaration the checker collects its variable declaration
 * statements, tests the declared type once per statement, and on a match adds one error for each
 * name the statement declares, placed at that name. The errors are stored under the node's ERRORS
 * attribute, and the checker answers TRUE only when at least one was found.
 */
package com.ellelia.jtest.standards.rules.builtin.JDBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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

/**
 * <p>
 *  DSLV: Reports local variables whose type implements javax.sql.DataSource. </p>
 */
public class DSLV extends JavaRule {

	/**
	 * Keeps no state between calls; the error list is created inside check.
	 */
	private class NodeChecker implements IJavaNodeChecker {

		@SuppressWarnings("unchecked")
		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
			
			List<JtestError> errors = new ArrayList<JtestError>();
			IXMethodDeclaration methodDeclaration = (IXMethodDeclaration) javaNode;
			List<IXVariableDeclarationStatement> localVariables = methodDeclaration
					.findNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_STATEMENT });
			for (IXVariableDeclarationStatement variable : localVariables) {
				// Statements whose declared type does not resolve are skipped rather than
				// reported.
				IXTypeBinding variableTypeBinding = variable.getType().resolveBinding();
				if (isNullBinding(variableTypeBinding)) {
					continue;
				}
				if (variableTypeBinding.isSuperInterfaceContain(_JAVAX_DATASOURCE, true)) {
					List<IXVariableDeclarationFragment> fragments = variable.fragments();
					// One statement may declare several names, so DataSource a, b; gives two
					// errors, one at a and one at b.
					for (IXVariableDeclarationFragment fragment : fragments) {
						IXSimpleName fragmentName = fragment.getName();
						errors.add(new JtestError(getPosition(fragmentName), getErrorMessage(1, fragmentName.getIdentifier())));
					}
				}
			}
			
			if (!errors.isEmpty()) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			} else {
				return ICheckerType.FALSE;
			}
		}

	}
	

	// method declaration nodes
	private static final int[] _NODE_TYPES = {IXASTNode.METHOD_DECLARATION};
	/**
	 * Passed as the qualified name searched for among the declared type's super interfaces.
	 */
	private static final String _JAVAX_DATASOURCE = "javax.sql.DataSource";

	/**
	 * Constructor.
	 * @param ruleTemplate the rule template.
	 */
    public DSLV(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

	/**
	 * The rule is applied to method declarations only.
	 */
	protected int[] getHeadNodeTypes() {
		return _NODE_TYPES;
	}

	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}
}
