/*
 * Reports for, while and do loops whose condition compares against an array's length field with <
 * or >. check decides through checkViolation, and getErrors recomputes the same condition and
 * limit to place the error on the length expression and name the array in the message, so
 * getErrors relies on check having returned TRUE for the node it receives.
 */
package com.ellelia.jtest.standards.rules.builtin.MOBILE.J2ME;

import com.ellelia.jtest.parser.api.ILoopStatement;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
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

public class ARLL extends JavaRule implements IJavaNodeChecker, IJavaErrorDisplay {
	
	private final static int DEFAULT_MESSAGE = 1;
	private final static String LENGTH = "length"; //$NON-NLS-1$
	
	private final static int[] HEAD_NODE_TYPES = new int[] {
			IXASTNode.FOR_STATEMENT, IXASTNode.WHILE_STATEMENT,
			IXASTNode.DO_STATEMENT };

	/**
	 * 构造函数
	 * 
	 * @param ruleTemplate
	 *            本规则的规则模板。本规则没有参数。
	 */
	public ARLL(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODE_TYPES;
	}

	@Override
	protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(this);
		headNode.setErrorDisplay(this);
	}

	@Override
	public final CheckType.CType check(
			final Node<IXASTNode, IXCompilationUnit> node,
			final IXASTNode javaNode) throws Exception {
		return checkViolation(javaNode) ? ICheckerType.TRUE : ICheckerType.FALSE;
	}

	/**
	 * Example: in "for (int i = 0; i < arr.length; i++)" with arr an int[], the right operand
	 * arr.length is a qualified name ending in length whose qualifier is an array, so true is
	 * returned.
	 */
	private final static boolean checkViolation(final IXASTNode node) {
		final IXExpression expression = getLoopCondition(node);
		// A null condition, a non-infix condition or a non-loop node fails this test, so false
		// follows.
		if (expression instanceof IXInfixExpression) {
			final IXInfixExpression condition = (IXInfixExpression)expression;
			final IXExpression length = getComparisonLimit(condition);
			if (length instanceof IXQualifiedName) {
				final IXQualifiedName arrayLength = (IXQualifiedName)length;
				// The identifier alone would match any field named length, so the qualifier's
				// resolved type must also be an array.
				if (LENGTH.equals(arrayLength.getName().getIdentifier())) {
		            final IXTypeBinding type = arrayLength.getQualifier().resolveTypeBinding();
		            if (!isNullBinding(type)) {
    					if (type.isArray()) {
    						return true;
    					}
		            }
				}
			}
		}

		return false;
	}

	@Override
	public final List<IJtestError> getErrors(final List<IXASTNode> javaNodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
		final List<JtestError> errors = new ArrayList<JtestError>();
		if (javaNodes.size() > 0) {
			// These casts depend on this node having passed check, which proved the condition is
			// infix and its limit a qualified name.
			final IXInfixExpression condition = (IXInfixExpression) getLoopCondition(javaNodes.get(0));
			final IXQualifiedName arrayLength = (IXQualifiedName) getComparisonLimit(condition);
			if (arrayLength == null) {
			    throw new IllegalArgumentException("arraylength element is null"); //$NON-NLS-1$
			}
			final String message = getErrorMessage(DEFAULT_MESSAGE,
					XDomUtil.simpleIdentifier(arrayLength.getQualifier()));
			// The error spans only the length expression, from its start line and column to its
			// end line and column, not the whole loop.
			errors.add(new JtestError(arrayLength.getStartLine(), arrayLength
					.getStartColumn(), arrayLength.getEndLine(), arrayLength
					.getEndColumn(), message));
		}
		return toJtestErrorArray(errors);
	}

	/**
	 * Any node that is not an ILoopStatement yields null, which checkViolation treats as no
	 * violation.
	 */
	private static IXExpression getLoopCondition(final IXASTNode statement) {
		IXExpression expression = null;
		if (statement instanceof ILoopStatement) {
			expression = ((ILoopStatement) statement).getExpression();
		}
		return expression;
	}

	private final static IXExpression getComparisonLimit(
			final IXInfixExpression condition) {
		IXExpression limit = null;
		if (condition != null) {
			final IXInfixExpression.Operator operator = condition
					.getOperator();
			if (operator != null) {
				// Only strict < and > are recognized: for LESS the limit is the right operand, for
				// GREATER the left, so "arr.length > i" is caught while "i <= arr.length" returns
				// null.
				if (IXInfixExpression.Operator.LESS.equals(operator)) {
					limit = condition.getRightOperand();
				} else if (IXInfixExpression.Operator.GREATER.equals(operator)) {
					limit = condition.getLeftOperand();
				}
			}
		}
		return limit;
	}
}
