/*
 * Each variable declaration node is tested on its own, and the rule object serves as both its
 * checker and its error display. check counts the bracket pairs written after the variable name
 * and flags any positive count. getErrors then builds one error spanning the flagged variable's
 * name, with the identifier passed into message 1.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * 检查在变量名之后声明数组维度的变量声明（如 int a[]）。
 */
public class IAD extends JavaRule implements IJavaNodeChecker, IJavaErrorDisplay {
	static private final int DEFAULT_MESSAGE = 1;
	/**
	 * Both declaration node kinds are listed so that every form of variable declaration the parser
	 * produces is visited.
	 */
	static private final int[] HEAD_NODE_TYPES = {IXASTNode.SINGLE_VARIABLE_DECLARATION, IXASTNode.VARIABLE_DECLARATION_FRAGMENT};
	
	public IAD(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
		IXVariableDeclaration declaration = (IXVariableDeclaration) javaNode;
		// Extra dimensions are the bracket pairs after the name: int a[][] gives 2 and int[] a
		// gives 0, so only the first form is flagged.
		int extraDimensions = declaration.getExtraDimensions();
		if (extraDimensions > 0) {
			return ICheckerType.TRUE;
		} else {
			return ICheckerType.FALSE;
		}
	}

	@Override
	public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
		// Only the first node is turned into an error, and an empty list yields NO_ERROR.
		if (javaNodes.size() > 0) {
			IXVariableDeclaration declaration = (IXVariableDeclaration) javaNodes.get(0);
			IXSimpleName name = declaration.getName();
			String message = getErrorMessage(DEFAULT_MESSAGE, name.getIdentifier());
			JtestError error = new JtestError(name.getStartLine(), name.getStartColumn(), name.getEndLine(), name.getEndColumn(), message);
			return toJtestErrorArray(error);
		} else {
			return NO_ERROR;
		}
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		// One instance fills both roles because this class implements both interfaces.
		headNode.setNodeChecker(this);
		headNode.setErrorDisplay(this);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODE_TYPES;
	}
}
