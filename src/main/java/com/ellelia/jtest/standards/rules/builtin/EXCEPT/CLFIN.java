/*
 * Reports AutoCloseable local variables that are closed in a try statement's finally block and are
 * not used anywhere else around that try. The checker first maps each variable name to a close()
 * call made on it in the finally block. It then drops names used twice in the finally block and
 * names used in the try's parent outside the try statement. Next it counts assignments in the try
 * body and scans every declaration in the parent. For each AutoCloseable variable still in the
 * map, it reports the close call unless those counts rule it out, attaching the declaration text,
 * type and name to the error.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.CompatibilityChecker;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CLFIN: reports AutoCloseable variables that are closed in a finally block.
 *
 */
public class CLFIN extends JavaRule {

	private final class CLFINChecker implements IJavaNodeChecker {

		/**
		 * Returns true for any simple name whose direct parent is a variable declaration fragment,
		 * which includes the declared name itself. This keeps a declaration outside the try from
		 * counting as a use.
		 */
		private boolean isXVariableDeclarationStatement(IXSimpleName xSimpleName) {
			IXASTNode parent = xSimpleName.getParent();
			if (parent instanceof IXVariableDeclarationFragment) {
				return true;
			}
			return false;
		}

		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXTryStatement xTryStatement = (IXTryStatement) javanode;
			if (!CompatibilityChecker.isJava7Compatible(node, javanode, S_RULE_NAME)) {
				return ICheckerType.TRUE;
			}
			List<JtestError> errors = new ArrayList<JtestError>();
			IXBlock xTryBody = xTryStatement.getBody();
			IXBlock xFinallyBody = xTryStatement.getFinallyBody();
			// Without a finally block there is no close call to find, so the try is skipped.
			if (xFinallyBody == null) {
				return ICheckerType.FALSE;
			}
			Map<String, IXMethodInvocation> variables = new HashMap<String, IXMethodInvocation>();
			List<IXMethodInvocation> xInvocations = new ArrayList<IXMethodInvocation>();
			List<IXMethodInvocation> xFinallyInvocations = xFinallyBody.findSubNodes(new int[] { IXASTNode.METHOD_INVOCATION });
			xInvocations.addAll(xFinallyInvocations);
			for (IXMethodInvocation xInvocation : xInvocations) {
				String sMethodName = xInvocation.getName().getFullyQualifiedName();
				// Only close calls made on a variable are kept. The map holds one call per name,
				// so a later close of the same name replaces the earlier one.
				if (xInvocation.isInvokedFromVariable() && S_CLOSE_METHOD.equals(sMethodName)) {
					variables.put(xInvocation.getVariableName(), xInvocation);
				}
			}
			// drop variables that are used more than once in the finally block
			if (xFinallyBody != null) {
				// Only variable names still in the map are counted, and names for which
				// StandardsUtil.isInNullExpression returns true are left out. The second counted
				// use of a name removes it.
				List<IXSimpleName> finallyVariables = xFinallyBody.findSubNodes(new int[] { IXASTNode.SIMPLE_NAME });
				List<String> usedVariables = new ArrayList<String>();
				for (IXSimpleName xVariableName : finallyVariables) {
					String sVariableName = xVariableName.getFullyQualifiedName();
					if (xVariableName.isVariable() && variables.containsKey(sVariableName)
					    && !StandardsUtil.isInNullExpression(xVariableName)) {
						// duplicate use remove.
						if (usedVariables.contains(sVariableName)) {
							variables.remove(sVariableName);
						} else {
							usedVariables.add(sVariableName);
						}
					}
				}
			}
			// Splits the parent's source range into the text before the try statement and the text
			// after it. For example, a parent spanning offsets 100 to 300 with the try at 150 to
			// 250 gives a before range starting at 100 with length 50 and an after range starting
			// at 250 with length 50.
			IXASTNode xTryParent = xTryStatement.getParent();
			int startBefore = xTryParent.getStartPosition();
			int lengthBefore = xTryStatement.getStartPosition() - startBefore;
			int startAfter = xTryStatement.getEndPosition();
			int lengthAfter = xTryParent.getEndPosition() - startAfter;

			List<IXSimpleName> xSimpleNames = XASTNodeUtil.findNodes(xTryParent.getXCompilationUnit(), startBefore,
			    lengthBefore, new int[] { IXASTNode.SIMPLE_NAME });
			List<IXSimpleName> xSimpleNamesAfter = XASTNodeUtil.findNodes(xTryParent.getXCompilationUnit(), startAfter,
			    lengthAfter, new int[] { IXASTNode.SIMPLE_NAME });
			xSimpleNames.addAll(xSimpleNamesAfter);
			// Any variable use of a name outside the try statement, other than at a declaration
			// fragment, removes it. A variable read or written before or after the try is
			// therefore never reported.
			for (IXSimpleName xSimpleName : xSimpleNames) {
				if (xSimpleName.isVariable() && !isXVariableDeclarationStatement(xSimpleName)) {
					variables.remove(xSimpleName.getFullyQualifiedName());
				}
			}
			
			// count assignments to each variable in the try body
			Map<String, Integer> assignmentMap = new HashMap<String, Integer>();
			List<IXAssignment> xAssignments = xTryBody.findSubNodes(new int[] { IXASTNode.ASSIGNMENT });
			for (IXAssignment xAssignment : xAssignments) {
				IXExpression xLeftHandSide = xAssignment.getLeftHandSide();
				IXExpression xRightHandSide = xAssignment.getRightHandSide();
				if (xLeftHandSide instanceof IXSimpleName && ((IXSimpleName) xLeftHandSide).isVariable()) {
					String sVariableName = ((IXSimpleName) xLeftHandSide).getFullyQualifiedName();
					Integer count = assignmentMap.get(sVariableName);
					// Only plain simple-name targets are counted. For example, r = null; stores 4
					// whatever was stored before, while r = open(); stores 1 the first time and 2
					// the second.
					if (xRightHandSide instanceof IXNullLiteral) {
						// an assignment to null counts as several assignments
						count = 3;
					}
					if (count != null) {
						assignmentMap.put(sVariableName, count + 1);
					} else {
						assignmentMap.put(sVariableName, 1);
					}
				}
			}
			
			// report AutoCloseable variables closed in the finally block
			List<IXVariableDeclarationStatement> xVariableStatements = xTryParent
			    .findSubNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_STATEMENT });
			// Declarations are searched in the whole parent subtree, including inside the try
			// statement, and are matched to close calls by name alone.
			for (IXVariableDeclarationStatement statement : xVariableStatements) {
				IXType xType = statement.getType();
				IXTypeBinding xTypeBinding = xType.resolveBinding();
				if (xTypeBinding.isSuperInterfaceContain(S_AUTO_CLOSEABLE, true)) {
					List<IXVariableDeclarationFragment> fragments = statement.fragments();
					for (IXVariableDeclarationFragment fragment : fragments) {
						String sVariableName = fragment.getName().getFullyQualifiedName();
						IXMethodInvocation xVariableInvocation = variables.get(sVariableName);
						if (xVariableInvocation != null) {
							boolean bIsAssignmentToNull = StandardsUtil.isAssignmentToNull(fragment);
							Integer countAssignmentInTryBody = assignmentMap.get(sVariableName);
							// The variable is skipped when it is reassigned in the try body: a
							// declaration initialized to null needs a count above 1, and any other
							// declaration a count above 0. For example, Reader r = null; with a
							// single r = new FileReader(f); in the try has count 1 and is still
							// reported, while an added r = null; in the try raises the count to 4
							// and skips it.
							if (countAssignmentInTryBody != null 
									&& ((bIsAssignmentToNull && countAssignmentInTryBody > 1)
											|| (!bIsAssignmentToNull && countAssignmentInTryBody > 0))) {
									continue;
							}
							// The error points at the close call in the finally block, not at the
							// declaration.
							JtestError error = new JtestError(getPosition(xVariableInvocation),
							    getErrorMessage(1));
							error.addExtraMarkerAttribute(S_DECLARATION_EXTRA_PARAM, fragment.getNodeContent());
							if (bIsAssignmentToNull) {
								error.addExtraMarkerAttribute(S_NULL_DECLARATION_EXTRA_PARAM, "true");
							} else {
								error.addExtraMarkerAttribute(S_NULL_DECLARATION_EXTRA_PARAM, "false");
							}
							error.addExtraMarkerAttribute(S_TYPE_EXTRA_PARAM, statement.getType().getNodeContent());
							error.addExtraMarkerAttribute(S_VARIABLE_NAME_EXTRA_PARAM, sVariableName);
							errors.add(error);
						}
					}
				}
			}
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
	}

	/**
	 * Matched against the simple method name only, whatever the arguments.
	 */
	private static final String S_CLOSE_METHOD = "close"; //$NON-NLS-1$
	private static final String S_AUTO_CLOSEABLE = "java.lang.AutoCloseable"; //$NON-NLS-1$
	/**
	 * Keys of the extra marker attributes set on each reported error.
	 */
	private static final String S_DECLARATION_EXTRA_PARAM = "declaration"; //$NON-NLS-1$
	private static final String S_TYPE_EXTRA_PARAM = "type"; //$NON-NLS-1$
	private static final String S_NULL_DECLARATION_EXTRA_PARAM = "null_declaration"; //$NON-NLS-1$
	private static final String S_VARIABLE_NAME_EXTRA_PARAM = "variable_name"; //$NON-NLS-1$
	
	private static final String S_RULE_NAME = "EXCEPT.CLFIN"; //$NON-NLS-1$

	public CLFIN(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(new CLFINChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.TRY_STATEMENT };
	}

}
