/*
 * Reports char[] operands used in String concatenation, either in a + expression whose type is
 * String or in a += whose target is a String. The checker collects each matching operand under the
 * CHAR_ARRAYS attribute and returns TRUE only when it found any. ConcatenationError then turns
 * each stored operand into an error at that operand's position, quoting its source text without
 * enclosing parentheses.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SAC extends JavaRule implements  IJavaCommonTypeNames {

	/**
	 * Runs on both head node types; the resulting operands are passed to the display through the
	 * node attribute.
	 */
	static final class ConcatenationChecker implements  IJavaNodeChecker {

		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
			  List<IXExpression> charArrays= new ArrayList<IXExpression>();
			  // HEAD_NODES lists only infix expressions and assignments, so the else branch can
			  // cast to IXAssignment.
			  if(javanode.getNodeType()==IXASTNode.INFIX_EXPRESSION){
				  IXInfixExpression infixExpression = (IXInfixExpression) javanode;
				  // Only addition is concatenation; other operators are ignored.
				  if(!IXInfixExpression.Operator.PLUS.equals(infixExpression.getOperator())){
					  return ICheckerType.FALSE;
				  }
				  if(! isStringExspression(infixExpression)){
					  return ICheckerType.FALSE;
				  }
				  // Left, right and extended operands are each checked, so in s + a + b every
				  // char[] operand is collected once.
				  if(isCharArray(infixExpression.getLeftOperand().resolveTypeBinding())){
					  charArrays.add(infixExpression.getLeftOperand());
				  }
				  if(isCharArray(infixExpression.getRightOperand().resolveTypeBinding())){
					  charArrays.add(infixExpression.getRightOperand());
				  }
				  List<IXExpression> extendedOperands = infixExpression.extendedOperands();
				  for (IXExpression operand : extendedOperands) {
					  if(isCharArray(operand.resolveTypeBinding())) {
						  charArrays.add(operand);
					  }
				  }
			  }
			  else{
				  IXAssignment assignment = (IXAssignment) javanode;
				  if(!IXAssignment.Operator.PLUS_ASSIGN.equals(assignment.getOperator())){
					  return ICheckerType.FALSE;
				  }
				  // The assignment's type is its target's type; only String targets concatenate.
				  IXTypeBinding tb = assignment.resolveTypeBinding();
				  if(isNullBinding(tb)){
					  return ICheckerType.FALSE;
				  }

				  if(!JAVA_LANG_STRING.equals(tb.getQualifiedName())){
					  return  ICheckerType.FALSE;
				  }
				  // Only the right side can be char[] here, since the target is a String.
				  if(isCharArray(assignment.getRightHandSide().resolveTypeBinding())) {
					  charArrays.add(assignment.getRightHandSide());
				  }

			  }
			  // With nothing collected no attribute is set and the node is not reported.
			  if(charArrays.isEmpty()){
				  return ICheckerType.FALSE;
			  }
			  node.setAttribute(CHAR_ARRAYS, charArrays);
			  return ICheckerType.TRUE;
		}

		/**
		 * True when the whole + expression resolves to a String type; an unresolved binding gives
		 * false.
		 */
		static boolean isStringExspression(IXInfixExpression infixExpression) {
			IXTypeBinding typeBinding = infixExpression.resolveTypeBinding();
			if(XASTNodeUtil.isNullBinding(typeBinding)){
				return false;
			}
			return JAVA_LANG_STRING.equals(typeBinding.getQualifiedName2());
		}
	}

	// infix expression, assignment
	private static final int[] HEAD_NODES= { IXASTNode.INFIX_EXPRESSION, IXASTNode.ASSIGNMENT};

	private static final String CHAR_ARRAYS = "CHAR_ARRAYS";

	public SAC(JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}

	
	
	/**
	 * Builds checker
	*/
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker(new ConcatenationChecker());
		head_node.setErrorDisplay(new ConcatenationError());
	}

	
	
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
	
	/**
	 * True for an array binding whose element type's qualified name equals PRIMITIVE_CHAR; null
	 * bindings and non-arrays give false.
	 */
	private static  boolean isCharArray(IXTypeBinding binding){
		if(! isNullBinding(binding) && binding.isArray()){
			return PRIMITIVE_CHAR.equals(binding.getElementType().getQualifiedName());
		}
		return false;
	}

	private final  class ConcatenationError implements IJavaErrorDisplay {

		/**
		 * One error per operand stored by the checker; a node without the attribute gives an empty
		 * list.
		 */
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			List<IXExpression> charArrays = (List<IXExpression>) node.getAttribute(CHAR_ARRAYS);
			if(charArrays == null){
				return Collections.emptyList();
			}
			List<IJtestError> errors = new ArrayList<IJtestError>(charArrays.size());
			for (IXExpression charArray : charArrays) {
				// Message 1 quotes the operand without surrounding parentheses, so (chars) is
				// shown as chars.
				String errorMessage = getErrorMessage(1,charArray.getRidOfParenthesizedExpression().toString());
				errors.add(new JtestError(getPosition(charArray),errorMessage));
			}
			return errors;
		}
	}

}
