/*
 * Reports a prefix expression that applies logical not or bitwise complement twice in a row, such
 * as !!x or ~~x, storing one error under the ERROR attribute for DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * AMCO - Avoid multiple consecutive ops
 */
public class AMCO extends JavaRule {

	private final static int[] HEAD_NODES = new int[] { IXASTNode.PREFIX_EXPRESSION };

	public AMCO(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node nodeHead) {
		nodeHead.setNodeChecker(new ComplementChecker());
		nodeHead.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class ComplementChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(final Node node, final IXASTNode javanode) {
			IXPrefixExpression xpe = (IXPrefixExpression) javanode;
			IXASTNode p = xpe.getParent();
			if (p != null) {
				// Only the outermost repeated pair is reported. In !!!x the middle and inner
				// prefix expressions each have a parent with a repeated operator and are skipped,
				// so one error covers the chain. In -~~x the minus parent has no repeat, so ~~x
				// itself is reported.
				if (p.getNodeType() != IXASTNode.PREFIX_EXPRESSION
						|| !hasMultipleUnary((IXPrefixExpression) p)) {
					if (hasMultipleUnary(xpe)) {
						JtestError error = new JtestError(getPosition(xpe),
								getErrorMessage(1, xpe.toString()));
						node.setAttribute("ERROR", error); //$NON-NLS-1$
						return ICheckerType.TRUE;
					}
				}
			}
			return ICheckerType.FALSE;
		}

		/**
		 * True only when the operand is itself a prefix expression and both operators are the same
		 * NOT or the same COMPLEMENT; mixed pairs like !~x and repeated minus or plus return
		 * false.
		 */
		private boolean hasMultipleUnary(final IXPrefixExpression xpe) {
			IXExpression xe = xpe.getOperand();
			if (xe.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
				IXPrefixExpression inner = (IXPrefixExpression) xe;
				IXPrefixExpression.Operator op = xpe.getOperator();
				if (IXPrefixExpression.Operator.NOT.equals(op)
						|| IXPrefixExpression.Operator.COMPLEMENT.equals(op)) {
					IXPrefixExpression.Operator innerOp = inner.getOperator();
					return op.equals(innerOp);
				}
			}
			return false;
		}
	}
}
