package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * Define a rule C.O.S in Java.
 * 
 *         This class utilizes the template and build it for searching "+=" or
 *         "+" operation conducted to String of which at least one operand is a
 *         local string variable.
 * 
 */
public class COS extends JavaRule {

  // method invocation, infix expression, expression statement
  private static final int[] HEAD_NODE_TYPES = { 
      IXASTNode.METHOD_INVOCATION, 
      IXASTNode.INFIX_EXPRESSION, 
      IXASTNode.EXPRESSION_STATEMENT
         };
  /**
   * Holds operators from two different enum types, hence the Object element type. One list serves
   * both the '+' and '+=' checks, and an operator of the other enum never matches it.
   */
  private static final List<Object> INCLUDED_OPERATORS = List.of(IXAssignment.Operator.PLUS_ASSIGN,
      IXInfixExpression.Operator.PLUS);
  /**
   * Only the method name is compared. The receiver and declaring class are checked separately, so
   * a "concat" method on another type is not reported.
   */
  private static final String CONCAT = "concat";

  public COS(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  /**
   * node checker
   */
  private final class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) throws Exception {
      // ignore node which is virtual
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      // Stays null when no pattern matches. Only a non-null node is reported, and the node chosen
      // sets the reported position.
      IXASTNode xErrorASTNode = null;
      // infix expression
      if (javaNode.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
        final IXInfixExpression xInfixExpression = (IXInfixExpression) javaNode;
        if (isConcatenatedByOperator(xInfixExpression)) {
          xErrorASTNode = xInfixExpression;
        }
      // method invocation
      } else if (javaNode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        final IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;
        if (isConcatenatedByConcatMethod(xMethodInvocation)) {
          // Reports at the method name, so the position points at "concat" rather than at the
          // receiver.
          xErrorASTNode = xMethodInvocation.getName();
        }
      // expression statement
      } else if (javaNode.getNodeType() == IXASTNode.EXPRESSION_STATEMENT) {
        final IXExpressionStatement xExpressionStatement = (IXExpressionStatement) javaNode;
        if (isAdditionAssignment(xExpressionStatement)) {
          xErrorASTNode = xExpressionStatement;
        }
      } else {
        return ICheckerType.FALSE;
      }

      // record error if valid
      if (xErrorASTNode != null) {
        // Every form yields the same message 1 under the single "ERROR" key, one per node.
        node.setAttribute("ERROR", new JtestError(getPosition(xErrorASTNode), getErrorMessage(1)));
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * Return true if concatenated by String concatenation operator, false
     * otherwise.
     * 
     * @param infixExpression input IXInfixExpression
     * @return true if concatenated by concatenation operator('+'), false
     *         otherwise
     */
    private boolean isConcatenatedByOperator(final IXInfixExpression infixExpression) {
      // is the operator include '+'
      if (!INCLUDED_OPERATORS.contains(infixExpression.getOperator())) {
        return false;
      }
      final IXExpression xLeftOperandExpression = infixExpression.getLeftOperand();
      final IXExpression xRightOperandExpression = infixExpression.getRightOperand();
      // at least one side should be string literal or local variable
      if (!ixExpressionIsLocalVariableOrStringConstant(xLeftOperandExpression)
          && !ixExpressionIsLocalVariableOrStringConstant(xRightOperandExpression)) {
        return false;
      }
      // at least one side should be string
      if (!ixExpressionIsString(xLeftOperandExpression) && !ixExpressionIsString(xRightOperandExpression)) {
        return false;
      }
      return true;
    }


    /**
     * Return true if concatenated by String concatenation "concat" method, false
     * otherwise.
     * 
     * @param ixMethodInvocation input IXMethodInvocation
     * @return true if concatenated by concatenation "concat" method, false otherwise
     */
    private boolean isConcatenatedByConcatMethod(final IXMethodInvocation ixMethodInvocation) {
      final IXMethodBinding xMethodBinding = ixMethodInvocation.resolveMethodBinding();
      // A binding that cannot be resolved counts as no match, so such calls are never reported.
      if (isNullBinding(xMethodBinding) || !xMethodBinding.getName().equals(CONCAT)) {
        return false;
      }
      // is the method invocation like "str.concat";
      final IXExpression xLeftOperandExpression = ixMethodInvocation.getExpression();
      // An unqualified concat(...) call has no receiver and is never reported.
      if (xLeftOperandExpression == null) {
        return false;
      }
      // self expression should be local variable firstly
      if (!ixExpressionIsLocalVariable(xLeftOperandExpression)) {
        return false;
      }
      // method declaring class is String
      final IXTypeBinding xTypeBinding = xMethodBinding.getDeclaringClass();
      // A null qualified name is treated as not String.
      return ((xTypeBinding.getQualifiedName() != null)
          && (xTypeBinding.getQualifiedName().equals(IJavaCommonTypeNames.JAVA_LANG_STRING))) ? true : false;
    }



    /**
     * Return true if assigned by String concatenation compound operation(+=), false
     * otherwise.
     * 
     * @param xExpressionStatement input IXExpressionStatement
     * @return true if assigned by concatenation compound operation(+=), false
     *         otherwise
     */
    private boolean isAdditionAssignment(final IXExpressionStatement xExpressionStatement) {
      final IXExpression xExpression = xExpressionStatement.getExpression();
      // assignment
      if (xExpression.getNodeType() != IXASTNode.ASSIGNMENT) {
        return false;
      }
      final IXAssignment xAssignment = (IXAssignment) xExpression;
      final IXExpression xLeftOperandExpression = xAssignment.getLeftHandSide();
      final IXExpression xRightOperandExpression = xAssignment.getRightHandSide();
      // at least one side should be string literal or local variable
      if (!ixExpressionIsLocalVariableOrStringConstant(xLeftOperandExpression)
          && !ixExpressionIsLocalVariableOrStringConstant(xRightOperandExpression)) {
        return false;
      }
      // A plain '=' passes the operand tests above but still ends false here. PLUS can never equal
      // an assignment operator.
      if (INCLUDED_OPERATORS.contains(xAssignment.getOperator())) {
        // at least one side should be string
        if (!ixExpressionIsString(xLeftOperandExpression) && !ixExpressionIsString(xRightOperandExpression)) {
          return false;
        }
        return true;
      }
      return false;
    }

    /**
     * Return true if ixExpression type is "java.lang.String"
     * 
     * @param xExpression
     * @return true if ixExpression type is "java.lang.String", false otherwise
     */
    private boolean ixExpressionIsString(final IXExpression xExpression) {
      // An unresolved type counts as not String, so a String operand whose type cannot be resolved
      // does not satisfy the check.
      final IXTypeBinding xTypeBinding = xExpression.resolveTypeBinding();
      if (isNullBinding(xTypeBinding) || !xTypeBinding.getQualifiedName().equals(IJavaCommonTypeNames.JAVA_LANG_STRING)) {
        return false;
      }
      return true;
    }

    /**
     * Return true if ixExpression is Local Variable or String Literal
     * 
     * @param xExpression
     * @return true if ixExpression is Local Variable or String Literal, false
     *         otherwise
     */
    private boolean ixExpressionIsLocalVariableOrStringConstant(final IXExpression xExpression) {
      // local variable or string constant (45 is a string literal)
      if ((xExpression.getNodeType() != IXASTNode.STRING_LITERAL) && !ixExpressionIsLocalVariable(xExpression)) {
        return false;
      }
      return true;
    }

    /**
     * Return true if ixExpression is local Variable, false otherwise.
     * 
     * @param xExpression
     * @return true if ixExpression is local Variable, false otherwise.
     */
    private boolean ixExpressionIsLocalVariable(final IXExpression xExpression) {
      // 42 is a simple name
      if ((xExpression.getNodeType() != IXASTNode.SIMPLE_NAME) || !((IXSimpleName) xExpression).isVariable()) {
        return false;
      }
      return true;
    }
  }
}
