/*
 * Reports an outermost '+' expression that is meant to build a String but begins with primitive
 * operands mixing a char and a number. In that case Java adds the char numerically before any
 * concatenation happens. isChecked first limits the check to such expressions. It excludes String
 * += assignments. The operand scan then walks the chain from its first operand and stops at the
 * first operand that is not a plain primitive name or literal. For example, 'a' + 1 + "x" reports
 * the char 'a', while "x" + 'a' + 1 stops at once because its first operand is a String.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Iterator;
import java.util.List;

/**
 * ConcatenationNonVisibleCharacters.
 * 
 */
public class CNVC extends JavaRule {

	/**
	 * Only infix expressions are checked; isChecked keeps just the outermost one of a chain.
	 */
	private static final int[] HEAD_NODES = {IXASTNode.INFIX_EXPRESSION};

	public CNVC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(new ConcatenationChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	// Checker_1
	private final class ConcatenationChecker implements IJavaNodeChecker {

		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXInfixExpression xie = (IXInfixExpression) javanode;
			// Expressions that fail isChecked give no report.
			if (!this.isChecked(xie)) {
				return FALSE;
			}

			IXExpression errorNode = null;
			boolean seenCharacter = false;
			boolean seenNumber = false;
			// All operands of the chain are taken at once, so a + b + c is one list rather than
			// nested pairs.
			List<IXExpression> operands = xie.getAllOperands();
			Iterator<IXExpression> iter = operands.iterator();
			while (iter.hasNext()) {
				IXExpression xe = iter.next();
				IXTypeBinding ixtb = xe.resolveTypeBinding();
				// The scan stops at the first operand whose type is unresolved or not primitive,
				// since from there on '+' joins strings rather than adding numbers.
				if (isNullBinding(ixtb)) {
					break;
				}

				if (!ixtb.isPrimitive()) {
					break;
				}

				int nodeType = xe.getNodeType();
				// Only one layer of parentheses is removed at this point.
				if (nodeType == IXASTNode.PARENTHESIZED_EXPRESSION) {
					xe = RulesUtil.getRidOfParenthesizedExpression(xe);
					nodeType = xe.getNodeType();
				}

				// For a cast, the inner expression decides the operand form, but ixtb keeps the
				// cast's own type. If a char is cast to a non-char type, as in (int) c, the scan
				// stops.
				if (nodeType == IXASTNode.CAST_EXPRESSION) {
					IXCastExpression xce = (IXCastExpression) xe;
					xe = xce.getExpression();
					xe = RulesUtil.getRidOfParenthesizedExpression(xe);
					nodeType = xe.getNodeType();
					IXTypeBinding ixtb0 = xe.resolveTypeBinding();
					if (isNullBinding(ixtb0)) {
						break;
					}

					if (!ixtb0.isPrimitive()) {
						break;
					}

					if (!ixtb.isCharType() && ixtb0.isCharType()) {
						break;
					}
				}

				// simple name, qualified name, character literal or number literal
				if (nodeType == IXASTNode.SIMPLE_NAME || nodeType == IXASTNode.QUALIFIED_NAME || nodeType == IXASTNode.CHARACTER_LITERAL || nodeType == IXASTNode.NUMBER_LITERAL) {
					// A char-typed operand is remembered as the error position, e.g. (char) 65
					// counts as a char because ixtb is the cast's type; any other primitive counts
					// as a number.
					if (ixtb.isCharType()) {
						errorNode = xe;
						seenCharacter = true;
					}
					else {
						seenNumber = true;
					}

					// The report is made as soon as both kinds have appeared, at the last char
					// seen; e.g. 1 + 'a' reports 'a' after its second operand.
					if (seenNumber && seenCharacter) {
						JtestError error = new JtestError(getPosition(errorNode), getErrorMessage(1, errorNode.toString()));
						node.setAttribute("ERROR", error);
						return TRUE;
					}
				}
				else {
					// Any other operand form, such as a method call or array access, ends the scan
					// without a report.
					break;
				}
			}

			return FALSE;
		}

		/**
		 * Returns false for an expression that has an enclosing infix expression, so a chain is
		 * judged once, from its outermost node. It also returns false inside a cast whose type is
		 * not String, and for operators other than '+'. Otherwise the expression must be meant as
		 * a String and must not sit in a String += assignment.
		 */
		private boolean isChecked(IXInfixExpression xie) {
			if (xie.getEnclosingNode(new int[] {IXASTNode.INFIX_EXPRESSION}) != null) {
				return false;
			}

			IXCastExpression xce = xie.getEnclosingNode(new int[] {IXASTNode.CAST_EXPRESSION});
			if (xce != null) {
				IXTypeBinding ixtb = xce.resolveTypeBinding();
				if (isNullBinding(ixtb)) {
					return false;
				}

				String qn = ixtb.getQualifiedName2();
				if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn)) {
					return false;
				}
			}

			IXInfixExpression.Operator xieo = xie.getOperator();
			if (xieo == null || !IXInfixExpression.Operator.PLUS.equals(xieo)) {
				return false;
			}
			return this.isIntendedString(xie) && !this.isStringConcatenation(xie);
		}

		/**
		 * True when any operand resolves to String, or when the expression lies inside a
		 * String.valueOf call. Unresolved operands are skipped rather than ending the search.
		 */
		private boolean isIntendedString(IXInfixExpression xie) {

			List<IXExpression> operands = xie.getAllOperands();
			Iterator<IXExpression> iter = operands.iterator();
			while (iter.hasNext()) {
				IXExpression xe = iter.next();
				IXTypeBinding ixtb = xe.resolveTypeBinding();
				if (isNullBinding(ixtb)) {
					continue;
				}

				String qn = ixtb.getQualifiedName2();
				if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn)) {
					return true;
				}
			}

			if (this.isValueOfMethod(xie)) {
				return true;
			}

			return false;
		}

		/**
		 * True only inside an assignment whose left side is a String and whose operator is +=,
		 * e.g. s += 'a' + 1.
		 */
		private boolean isStringConcatenation(IXInfixExpression xie) {
			IXAssignment xa = xie.getEnclosingNode(new int[] {IXASTNode.ASSIGNMENT});
			if (xa != null) {
				IXExpression lhs = xa.getLeftHandSide();
				IXTypeBinding ixtb = lhs.resolveTypeBinding();
				if (isNullBinding(ixtb)) {
					return false;
				}

				String qn = ixtb.getQualifiedName2();
				if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn)) {
					return false;
				}

				IXAssignment.Operator xao = xa.getOperator();
				if (xao != null) {
					if (IXAssignment.Operator.PLUS_ASSIGN.equals(xao)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * True when the expression sits inside a call whose resolved method is String.valueOf; an
		 * unresolved call returns false.
		 */
		private boolean isValueOfMethod(IXInfixExpression xie) {

			IXMethodInvocation xmi = xie.getEnclosingNode(new int[] {IXASTNode.METHOD_INVOCATION});
			if (xmi != null) {
				IXMethodBinding ixmb = xmi.resolveMethodBinding();
				if (isNullBinding(ixmb)) {
					return false;
				}

				IXTypeBinding ixtb = ixmb.getDeclaringClass();
				String qn = ixtb.getQualifiedName2();
				if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn)) {
					String name = ixmb.getName();
					if ("valueOf".equals(name)) {
						return true;
					}
				}
			}

			return false;
		}
	}

}
