/*
 * Flags each bitwise OR whose left or right operand is an element read from a byte[] or Byte[]
 * array. The rule offers infix expressions as its head nodes. OrChecker inspects each one and,
 * when either operand qualifies, stores a list of one or two errors on the node under ERRORS and
 * returns TRUE. OrError later reads that same attribute to report them, so both must use the same
 * key string.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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

/**
 * Flags byte array elements used as operands of a bitwise OR.
 */
@Deprecated
public class BOSB extends JavaRule {
	
	/**
	 * The cast at the start relies on getHeadNodeTypes offering only infix expressions; TRUE is
	 * returned only when at least one error was collected.
	 */
	private final class OrChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXInfixExpression infixExpr = (IXInfixExpression) javanode;
			IXInfixExpression.Operator oper = infixExpr.getOperator();
			IXExpression lhs = infixExpr.getLeftOperand();
			IXExpression rhs = infixExpr.getRightOperand();
			int lhsType = lhs.getNodeType();
			int rhsType = rhs.getNodeType();
			// Collects errors from both operands so that a single node can report two findings.
			List<JtestError> errors = new ArrayList<JtestError>();
			
			if (!IXInfixExpression.Operator.OR.equals(oper)){
				return ICheckerType.FALSE;
			}
			
			// Only a direct array access counts, and the type tested is that of the array
			// expression. For `bytes[i] | 0x80` with bytes a byte[], the left operand is flagged.
			if (lhsType == IXASTNode.ARRAY_ACCESS){
				IXArrayAccess arrAcc = (IXArrayAccess) lhs;
				IXExpression array = arrAcc.getArray();
				IXTypeBinding typeBind = array.resolveTypeBinding();
				// An unresolved binding (null) leaves the operand unflagged.
				if (typeBind != null){
					// The simple name matches a primitive byte array; failing that, the qualified
					// name is compared to catch Byte wrapper arrays. Both give message 1 at the
					// operand's position.
					if (typeBind.getName().equals(BYTE)){
						JtestError err = new JtestError(getPosition(lhs), getErrorMessage(1));
						errors.add(err);
					}
					else if (typeBind.getQualifiedName().equals(QUAL_BYTE)){
						JtestError err = new JtestError(getPosition(lhs), getErrorMessage(1));
						errors.add(err);
					}
				}
			}
			
			// Checked independently of the left side, so `a[0] | b[0]` on two byte arrays yields
			// two errors in the one list.
			if (rhsType == IXASTNode.ARRAY_ACCESS){
				IXArrayAccess arrAcc = (IXArrayAccess) rhs;
				IXExpression array = arrAcc.getArray();
				IXTypeBinding typeBind = array.resolveTypeBinding();
				if (typeBind != null){
					if (typeBind.getName().equals(BYTE)){
						JtestError err = new JtestError(getPosition(rhs), getErrorMessage(1));
						errors.add(err);
					}
					else if (typeBind.getQualifiedName().equals(QUAL_BYTE)){
						JtestError err = new JtestError(getPosition(rhs), getErrorMessage(1));
						errors.add(err);
					}
				}
			}
			
			// With nothing found no attribute is set and the node is not matched.
			if (errors.size() != 0){
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			
			return ICheckerType.FALSE;
		}

	} 

	private static final int[] INFIX_EXPRS = {
		IXASTNode.INFIX_EXPRESSION
	};

	/**
	 * Compared with getName() of the array expression's binding, a name that includes the
	 * brackets.
	 */
	static String BYTE = "byte[]";
	
	static String QUAL_BYTE = "java.lang.Byte[]";
	
	public BOSB(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new OrChecker());
		head_node.setErrorDisplay(new OrError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return INFIX_EXPRS;
	}

	private static final class OrError implements IJavaErrorDisplay {

		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			// Reads the list OrChecker stored; check sets ERRORS only on the path that returns
			// TRUE.
			List<JtestError> errors = (List<JtestError>) node.getAttribute("ERRORS");
			return toJtestErrorArray(errors);
		}

	}

}
