/*
 * Flags integer division whose result is stored in a float or double target, either in a variable
 * declaration's initializer or in an assignment. `CastChecker` takes the right-hand expression and
 * the target type from either node kind. It strips outer parentheses and returns TRUE when the
 * expression is a "/" infix whose operands are both integers. `CastError` then reports a single
 * error at that node. Example: "double d = a / b;" with int a and b is flagged, while "double d =
 * a / 2.0;" is not.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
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

/**
 * <b>Description:</b><br>
 * Enforces the following rule(s): <i>"Don't divide integers when 
 * assigning their quotients to floating point variables."</i>.
 * <p>
 * <p><i>The test algorithm is modeled as follows:</i>
 * <ul> <li><code>PB:IDCD</code>: Report a violation when the quotient of a
 * division between two integers is assigned to a float or double variable.
 * </ul>
 */
public final class IDCD extends JavaRule {
   /**
    * Static because it reads no state of the enclosing rule.
    */
   private static final class CastChecker implements IJavaNodeChecker {
      
      public CheckType.CType check(Node node, IXASTNode javanode) {
         // get the assigned expression and the target type
         IXExpression expr;
         IXTypeBinding typeBind;
         if (javanode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
            IXVariableDeclarationFragment varDecl = (IXVariableDeclarationFragment)javanode;
            // For a declaration, the target type comes from the declared variable's binding rather
            // than from an expression.
            IXVariableBinding varBind = varDecl.resolveBinding();
            expr = varDecl.getInitializer();
            if (expr == null) { 
               // nothing to check without an initializer
               return ICheckerType.FALSE; 
            } else {
               // Removing parentheses makes "double d = (a / b);" match the same way as "a / b".
               expr = expr.getRidOfParenthesizedExpression();
            }
            typeBind = varBind.getType();
         } else { // it is assignment node
            // Every node that is not a declaration fragment is handled as an assignment, which
            // matches the two kinds in `HEAD_NODES`. The assignment operator itself is not
            // checked, so "d += a / b" with a double d and int operands is flagged as well.
            IXAssignment assign = (IXAssignment)javanode;
            IXExpression lhs = assign.getLeftHandSide();
            expr = assign.getRightHandSide().getRidOfParenthesizedExpression();
            typeBind = lhs.resolveTypeBinding();
         }
         
         //check the type of left part is float or double
         if (!(typeBind.isDoubleType() || typeBind.isFloatType() ||
               "java.lang.Double".equals(typeBind.getQualifiedName()) || "java.lang.Float".equals(typeBind.getQualifiedName()) )) //$NON-NLS-1$ //$NON-NLS-2$
            return ICheckerType.FALSE;

         //check the initializer is infix express and operator is divide
         if (expr.getNodeType() != IXASTNode.INFIX_EXPRESSION)
            return ICheckerType.FALSE;
         IXInfixExpression infixExpr = (IXInfixExpression)expr;
         // Only the top-level operator is inspected, so "double d = a / b + c" has "+" at the top
         // and is not flagged.
         if (!IXInfixExpression.Operator.DIVIDE.equals(infixExpr.getOperator()))
            return ICheckerType.FALSE;

         //check operands are integer
         IXExpression lhs = infixExpr.getLeftOperand() ;
         IXExpression rhs = infixExpr.getRightOperand();
         // Operand types are resolved separately because Java divides in integer arithmetic only
         // when both sides are integers; one float or double operand makes the division floating
         // point.
         IXTypeBinding lBind = lhs.resolveTypeBinding();
         IXTypeBinding rBind = rhs.resolveTypeBinding();
         
         if (isInteger(lBind) && isInteger(rBind))
            return ICheckerType.TRUE;
         return ICheckerType.FALSE; 
      }
      
      /**
       * True for types the binding reports as integer types, or for the exact wrapper name
       * `java.lang.Integer`; no other wrapper name is matched here.
       */
      private static boolean isInteger(IXTypeBinding typeBind) {
         if (typeBind.isIntegerType())
            return true;
         String qualName = typeBind.getQualifiedName();
         if (IJavaCommonTypeNames.JAVA_LANG_INTEGER.equals(qualName))
            return true;
         return false;
      }
   }

   /**
    * Reports one error with message 1, positioned at the first Java node passed in.
    */
   private final class CastError implements IJavaErrorDisplay {

      public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                         Node<IXASTNode, IXCompilationUnit> node) {
         
         JtestError err = new JtestError(getPosition(javanodes.get(0)),getErrorMessage(1));
         return JavaRule.toJtestErrorArray(err);
      }
   }



   /**
    * Declaration fragments cover initializers such as "float f = x / y;", and assignment nodes
    * cover later stores such as "f = x / y;".
    */
   private static final int[] HEAD_NODES = new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT };
   
   

   public IDCD(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node head_node) {
      head_node.setNodeChecker(new CastChecker());
      head_node.setErrorDisplay(new CastError());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }

}
