/*
 * Reports compound assignments such as += or &= that implicitly narrow the computed value back to
 * the left-hand type. CompoundChecker skips plain = and sorts by the left-hand binding. It handles
 * byte, short and char targets or their wrappers, int targets given a long, float or double right
 * side, and float targets given a double. When a case applies it stores one JtestError under the
 * node attribute ERROR and returns TRUE. Reporting is left to the default single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class CACO extends JavaRule {
	
	/**
	 *	Flags compound assignments whose result is implicitly narrowed to the left-hand type.
	 */
	private final class CompoundChecker implements IJavaNodeChecker {
		
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXAssignment assign = (IXAssignment) javanode;
			IXAssignment.Operator oper = assign.getOperator();
			
			if (IXAssignment.Operator.ASSIGN.equals(oper)) {
				return ICheckerType.FALSE;
			}
			
			IXExpression lhs = assign.getLeftHandSide();
			IXExpression rhs = assign.getRightHandSide();
			
			IXTypeBinding tbind = lhs.resolveTypeBinding();
			// Without a resolved left-hand type nothing can be judged, so the node is left
			// unflagged.
			if (isNullBinding(tbind)) return ICheckerType.FALSE;
			
			String name = tbind.getName();
			JtestError err = null;
			
			// For these narrow targets every compound operator is flagged by default. For example,
			// `byte b; b += 1;` gives message 1 with the name byte.
			if (tbind.isPrimitiveOrWrapperByte() || tbind.isPrimitiveOrWrapperShort() || tbind.isPrimitiveOrWrapperChar()){
				IXTypeBinding rhsType = rhs.resolveTypeBinding();
				
				// The one exemption is &=, |= or ^= with a right side of the same binding: `b &=
				// mask` with mask a byte passes, while `b += mask` is still flagged. An unresolved
				// right side gets no exemption.
				if (!isNullBinding(rhsType) && rhsType.equals(tbind)){
					if (IXAssignment.Operator.BIT_AND_ASSIGN.equals(oper) || 
							IXAssignment.Operator.BIT_OR_ASSIGN.equals(oper) ||
							IXAssignment.Operator.BIT_XOR_ASSIGN.equals(oper)
					) {
						return ICheckerType.FALSE;
					}
				}
				
				err = new JtestError(getPosition(assign), getErrorMessage(1, name));
				
			} else if (tbind.isPrimitiveOrWrapperInteger()) {
				IXTypeBinding rhsType = rhs.resolveTypeBinding();
				if (isNullBinding(rhsType)) return ICheckerType.FALSE;
				
				if (rhsType.isPrimitiveOrWrapperLong() || rhsType.isPrimitiveOrWrapperFloat() || rhsType.isPrimitiveOrWrapperDouble()) {
					err = new JtestError(getPosition(assign), getErrorMessage(2, name, rhsType.getName()));
				}
				
			} else if (tbind.isPrimitiveOrWrapperFloat()) {
				IXTypeBinding rhsType = rhs.resolveTypeBinding();
				if (isNullBinding(rhsType)) return ICheckerType.FALSE;
				
				if (rhsType.isPrimitiveOrWrapperDouble()) {
					err = new JtestError(getPosition(assign), getErrorMessage(2, name, rhsType.getName()));
				}
			}
			
			
			// Targets outside the three branches, such as long or double, leave err null and are
			// not flagged.
			if (err != null) {
				node.setAttribute("ERROR", err);
				return ICheckerType.TRUE;
			}
			
			return ICheckerType.FALSE;
		}

	}
	
	/**
	 * Limits the checker to assignment nodes; the cast to IXAssignment relies on this.
	 */
	private static final int[] ASSIGNS = {
		IXASTNode.ASSIGNMENT
	};
	
	public CACO(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new CompoundChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return ASSIGNS;
	}
	
}
