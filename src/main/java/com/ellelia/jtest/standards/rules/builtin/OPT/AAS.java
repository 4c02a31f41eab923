/*
 * Finds plain assignments shaped like x = x op y, which a compound operator such as += could
 * express. AssignmentChecker accepts a head assignment when its operator is "=", its right side is
 * an infix expression using one of eleven arithmetic, bitwise or shift operators, and that
 * expression's left operand has the same source text as the assignment target. AssignmentError
 * then reads the same assignment again and builds one error naming the infix operator. No state
 * passes between the checker and the display except the node itself.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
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
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public final class AAS extends JavaRule {

   // ///////////////////
   // INNER CLASSES //
   // ///////////////////

   private static final class AssignmentChecker implements IJavaNodeChecker {

      public CheckType.CType check(Node node, IXASTNode javanode) {

         IXAssignment assignment = (IXAssignment)javanode;

         // Assignments that already use a compound operator, such as +=, fail this test and return
         // FALSE.
         if (IXAssignment.Operator.ASSIGN.equals(assignment.getOperator())) {
            IXExpression left = assignment.getLeftHandSide();
            IXExpression right = assignment.getRightHandSide();
            if (right.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
               IXInfixExpression infix = (IXInfixExpression)right;
               IXInfixExpression.Operator op = infix.getOperator();

               // Only these eleven operators qualify. Any other infix operator, such as == or <,
               // falls through to FALSE.
               if (IXInfixExpression.Operator.AND.equals(op) || IXInfixExpression.Operator.OR.equals(op)
                  || IXInfixExpression.Operator.LEFT_SHIFT.equals(op)
                  || IXInfixExpression.Operator.RIGHT_SHIFT_SIGNED.equals(op)
                  || IXInfixExpression.Operator.RIGHT_SHIFT_UNSIGNED.equals(op)
                  || IXInfixExpression.Operator.DIVIDE.equals(op)
                  || IXInfixExpression.Operator.PLUS.equals(op)
                  || IXInfixExpression.Operator.MINUS.equals(op)
                  || IXInfixExpression.Operator.TIMES.equals(op)
                  || IXInfixExpression.Operator.REMAINDER.equals(op)
                  || IXInfixExpression.Operator.XOR.equals(op)) {

                  IXExpression exp = infix.getLeftOperand();
                  // The match is textual and checks only the left operand. a[i] = a[i] + 1
                  // matches, but x = y + x and this.x = x + 1 do not, because the compared texts
                  // differ.
                  if (exp.toString().equals(left.toString())) {
                     IXTypeBinding infixType = exp.resolveTypeBinding();
                     // When the operand's type is java.lang.Object, the assignment is not
                     // reported. An unresolved type binding still counts as a match and returns
                     // TRUE. For example, String s; s = s + "a" is reported, since the type is
                     // String and not Object.
                     if (!isNullBinding(infixType) && IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(infixType.getQualifiedName())) {
                        return ICheckerType.FALSE;
                     } else {
                        return ICheckerType.TRUE;
                     }
                  }
               }
            }
         }

         return ICheckerType.FALSE;
      }
   }

   private final class AssignmentError implements IJavaErrorDisplay {
      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
         // The display re-reads the assignment from the node instead of receiving anything from
         // the checker.
         IXAssignment assignment = (IXAssignment)node.getCurrentJavaNode();
         IXExpression right = assignment.getRightHandSide();
         JtestError error = null;

         if (right.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
            IXInfixExpression infix = (IXInfixExpression)right;
            // The operator's text, such as "+" or "<<", becomes the argument of message 1.
            String op = infix.getOperator().toString();
            error = new JtestError(getPosition(assignment), getErrorMessage(1, op));
         }
         return toJtestErrorArray(error);
      }
   }

   // //////////
   // FIELDS //
   // //////////

   private static final int[] HEAD_NODES = { IXASTNode.ASSIGNMENT };

   // /////////////////
   // CONSTRUCTOR //
   // /////////////////

   public AAS(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   // ///////////
   // METHODS //
   // ///////////

   @Override
   @SuppressWarnings("unchecked")
   protected void build(Node head_node) {
      // CHECKERS
      head_node.setNodeChecker(new AssignmentChecker());

      // ERROR DISPLAY
      head_node.setErrorDisplay(new AssignmentError());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }
}
