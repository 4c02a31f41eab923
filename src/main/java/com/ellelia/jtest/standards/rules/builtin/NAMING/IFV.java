/*
 * Checks that fields declared in interfaces are named in upper case. NodeChecker runs on each type
 * declaration, gathers one error for each field fragment whose identifier fails REGEX_EXPR, and
 * stores the list under the "ERRORS" attribute; ErrorChecker returns that stored list when it is
 * asked for errors.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IFV extends JavaRule {
	public IFV(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new ErrorChecker());
	}

	private final class NodeChecker implements IJavaNodeChecker {

		/**
		 * Virtual nodes and classes give FALSE; TRUE is returned only when at least one field name
		 * fails, so an interface without fields gives FALSE.
		 */
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
			if (javaNode.isVirtualNode()) {
				return ICheckerType.FALSE;
			}
			List<JtestError> errors = new ArrayList<JtestError>();
			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
			if(typeDeclaration.isInterface()){
				IXSimpleName typeSimpleName = typeDeclaration.getName();
				boolean isDeclaration = typeSimpleName.isDeclaration();
				if (isDeclaration) {
					IXFieldDeclaration[] fields = typeDeclaration.getFields();
					for (IXFieldDeclaration field : fields) {
						// A declaration such as int A = 1, b = 2; has two fragments, and each name
						// is checked and reported on its own.
						List<IXVariableDeclarationFragment> fieldFragments = field.fragments();
						for (IXVariableDeclarationFragment fieldFrag : fieldFragments) {
							IXSimpleName fieldFragName = fieldFrag.getName();
							String fieldIdentifier = fieldFragName.getIdentifier();
							Pattern pattern = Pattern.compile(REGEX_EXPR);
							Matcher matcher = pattern.matcher(fieldIdentifier);
							// matches() needs the whole identifier: MAX_SIZE and serialVersionUID
							// pass, maxSize fails.
							if (!matcher.matches()) {
								errors.add(new JtestError(getPosition(fieldFragName),
										getErrorMessage(1, fieldIdentifier)));
							}
						}
					}
				}
			}
			if (!errors.isEmpty()) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
	}

	private static final class ErrorChecker implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) {
			// The key must be the same string NodeChecker used when storing the list.
			List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
			return toJtestErrorArray(errors);
		}
	}

	private static final int[] NODE_TYPES = {IXASTNode.TYPE_DECLARATION};
	private static final String REGEX_EXPR = "serialVersionUID|\\b[A-Z0-9_]+\\b";
}
