/*
 * Flags `for`, `while` and `do` loops whose condition compares a float or double variable, when
 * that variable is modified inside the same loop. The comparisons checked are equality and
 * ordering operators. Each loop node goes to `FloatChecker`. It walks every infix expression in
 * the loop condition and resolves each name operand to its variable binding. It records one
 * `JtestError` per qualifying operand in the node's "ERRORS" attribute. `FloatError` reads that
 * attribute back to report the violations. `build` installs both helpers and loads the
 * `IGNORED_OPERATORS` setting that decides whether strict "<" and ">" count, so it must run before
 * any check.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Description:</b><br>
 * Enforces the following rule(s): <i>"Don't Compare Floating Point
 * Types"</i>.
 * <p>
 * <p><i>The test algorithm is modeled as follows:</i>
 * <ul> <li><code>PB:FPLI</code>: In case of a loop condition using "==",
 * "!=", "&lt;=" or "&gt;=" (and "&lt;" or "&gt;" unless the IGNORED_OPERATORS
 * option is set) on a float or double-type variable whose value is
 * modified within the loop, then a violation is reported.
 * </ul>
 */
public class FPLI extends AbstractParameterizedRule {
   
   /**
    * Inner, non-static class because it reads the outer rule's `_bIgnoreGreaterLess` flag for each
    * loop it checks.
    */
   private final class FloatChecker implements IJavaNodeChecker {

      @SuppressWarnings("unchecked")
      public CheckType.CType check(Node node, IXASTNode javanode) {
         List<JtestError> errors = new ArrayList<JtestError>();
         List<IXInfixExpression> infixExprs = new ArrayList<IXInfixExpression>();
         // A loop without a condition gives null here, so the list stays empty and the method
         // returns FALSE.
         IXExpression cond = RulesUtil.getCondition(javanode);
         if (cond != null)
            infixExprs = cond.findNodes(new int[] { IXASTNode.INFIX_EXPRESSION });
         
         int size = infixExprs.size();
         for (int i = 0; i < size; i++) {
            IXInfixExpression expr = infixExprs.get(i);
            IXInfixExpression.Operator oper = expr.getOperator();
            // "==", "!=", "<=" and ">=" are always examined; "<" and ">" are examined only when
            // the option is off. Example: with `IGNORED_OPERATORS` true, "x < 1.0" is skipped but
            // "x <= 1.0" is still examined.
            if (oper == IXInfixExpression.Operator.LESS_EQUALS || oper == IXInfixExpression.Operator.GREATER_EQUALS ||
                  oper == IXInfixExpression.Operator.EQUALS || oper == IXInfixExpression.Operator.NOT_EQUALS ||
                  !_bIgnoreGreaterLess && (oper == IXInfixExpression.Operator.LESS || oper == IXInfixExpression.Operator.GREATER)) {
               // Only operands that come out as names are examined, so literals and calls on
               // either side add nothing. Both sides are tested, so "a == b" with two modified
               // doubles yields two errors.
               IXExpression lhs = RulesUtil.findExpression(expr.getLeftOperand());
               IXExpression rhs = RulesUtil.findExpression(expr.getRightOperand());
               if (lhs instanceof IXName)
                  addErrors(errors, (IXName)lhs, javanode);
               if (rhs instanceof IXName)
                  addErrors(errors, (IXName)rhs, javanode);
            }
         }

         // The "ERRORS" attribute is set only when at least one error was found.
         if (errors.size() == 0)
            return ICheckerType.FALSE;

         node.setAttribute("ERRORS", errors);
         return ICheckerType.TRUE;
      }
      
      /**
       * Adds an error when the name resolves to a variable of float or double type (primitive or
       * wrapper) that `RulesUtil.isModified` reports as changed within the loop. For a qualified
       * name such as `obj.value`, the binding comes from the whole name, but the error is placed
       * at and named after the last segment, "value".
       */
      private void addErrors(List<JtestError> errors, IXName name, IXASTNode loop) {
         IXSimpleName sn;
         if (name.getNodeType() == IXASTNode.QUALIFIED_NAME)
            sn = ((IXQualifiedName)name).getName();
         else
            sn = (IXSimpleName)name;
         IXBinding bind = name.resolveBinding();
         // Names that do not resolve produce no error instead of a failure.
         if (isNullBinding(bind))
            return;
         // Bindings to types, methods or packages are skipped; only a variable binding has a type
         // to test.
         if (bind.getKind() != IXBinding.VARIABLE)
            return;
         IXVariableBinding vbind = (IXVariableBinding)bind;
         IXTypeBinding tbind = vbind.getType();
         if (tbind.isPrimitiveOrWrapperFloat() || tbind.isPrimitiveOrWrapperDouble()) {
            if (RulesUtil.isModified(vbind, loop, false)) {
               JtestError err = new JtestError(getPosition(sn), getErrorMessage(1, sn.getIdentifier()));
               errors.add(err);
            }
         }
      }
   }
   
   /**
    * Loop statement kinds handed to the checker as head nodes.
    */
   private static final int[] LOOPS = new int[] { IXASTNode.FOR_STATEMENT, IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT };
   

   /* Rule property ****************************************************************************/
   public static final String IGNORED_OPERATORS = "IGNORED_OPERATORS"; //$NON-NLS-1$
   public static final boolean IGNORED_OPERATORS_DEFAULT = false;
   /**
    * Set from the stored `IGNORED_OPERATORS` value in `build`; before that it holds false, the
    * same as `IGNORED_OPERATORS_DEFAULT`.
    */
   private boolean _bIgnoreGreaterLess = false;
   
   public FPLI(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node head_node) {
      head_node.setNodeChecker( new FloatChecker());
      head_node.setErrorDisplay(new FloatError());
      
      _bIgnoreGreaterLess = getBooleanStoreValue(IGNORED_OPERATORS);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return LOOPS;
   }
   

   /**
    * Turns the list that `FloatChecker` stored under "ERRORS" on the same node into the
    * framework's error array, so it depends on the checker having set that attribute.
    */
   private static final class FloatError implements IJavaErrorDisplay {
      @SuppressWarnings("unchecked")
      public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                         Node<IXASTNode, IXCompilationUnit> node) {
         return FPLI.toJtestErrorArray((List<JtestError>)node.getAttribute("ERRORS"));
      }

   }
}
