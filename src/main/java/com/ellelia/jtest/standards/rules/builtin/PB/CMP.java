/*
 * Reports subtractions inside a compareTo method of a class that lists Comparable, or inside a
 * compare method of a class that lists Comparator, when neither operand is byte, short or char.
 * The interfaces are found by matching the string form of each type written in the class's own
 * implements list against the bare names. Only after a match does it scan the whole method for
 * minus operators. Every offending subtraction becomes one JtestError, and the list is stored
 * under the node's "ERRORS" attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks compareTo/compare methods of Comparable and Comparator implementations
 * for subtractions whose operands are not byte, short or char.
 *
 */

public class CMP extends JavaRule {

	public CMP(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode) {
		// Child 1
		headNode.setNodeChecker(new ShiftChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// Only method declarations are checked; the enclosing class is looked up from each one.
		return new int[] {IXASTNode.METHOD_DECLARATION};
	}

	// Checker_1
	private final class ShiftChecker implements IJavaNodeChecker {

		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXMethodDeclaration methDecl = (IXMethodDeclaration) javanode;

			// If there is no enclosing node, or it is not a TYPE_DECLARATION, the check ends with
			// no report.
			IXASTNode declHolder = methDecl.getEnclosingType2(false);
			IXTypeDeclaration typeDecl = null;
			if (null != declHolder && declHolder.getNodeType() == IXASTNode.TYPE_DECLARATION) {
				typeDecl = (IXTypeDeclaration) declHolder;
			} else {
				return FALSE;
			}
			// Only interfaces written in this declaration are listed; ones inherited from a
			// superclass are not seen here.
			List<IXType> interfaceList = typeDecl.superInterfaceTypes();

			boolean errorFlag = false;
			// The flag is set if any listed interface matches the method's name; the loop does not
			// stop early.
			for (Iterator iterator = interfaceList.iterator(); iterator.hasNext();) {
				IXType interFace = (IXType) iterator.next();
				if ("Comparable".equals(interFace.toString())) {
					String methName = methDecl.getName().getIdentifier();
					if ("compareTo".equals(methName)) {
						errorFlag = true;
					}
				}
				if ("Comparator".equals(interFace.toString())) {
					String methName = methDecl.getName().getIdentifier();
					if ("compare".equals(methName)) {
						errorFlag = true;
					}
				}
			}

			if (!errorFlag) {
				return FALSE;
			}

			// Infix expressions are collected anywhere in the method, including nested ones, so
			// each subtraction is checked on its own.
			List<IXInfixExpression> infixList = methDecl.findNodes(new int[] {IXASTNode.INFIX_EXPRESSION});

			List<JtestError> errors = new ArrayList<JtestError>();
			for (IXInfixExpression infix : infixList) {
				if (IXInfixExpression.Operator.MINUS.equals(infix.getOperator())) {
					IXTypeBinding leftb = infix.getLeftOperand().resolveTypeBinding();
					IXTypeBinding rightb = infix.getRightOperand().resolveTypeBinding();
					// Byte, short and char values are promoted to int, so their difference cannot
					// overflow, while an int difference can: Integer.MIN_VALUE - 1 wraps to
					// Integer.MAX_VALUE, which flips the sign of the result. A subtraction is
					// reported only when neither operand is one of the three small types.
					if (!leftb.isByteType() && !leftb.isShortType() && !leftb.isCharType() && !rightb.isByteType() && !rightb.isShortType() && !rightb.isCharType()) {
						JtestError error = new JtestError(getPosition(infix), getErrorMessage(1, methDecl.getName().getIdentifier()));
						errors.add(error);
					}
				}
			}
			// One error per subtraction; an empty list means nothing is reported.
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return TRUE;
			}

			return FALSE;
		}
	}

}
