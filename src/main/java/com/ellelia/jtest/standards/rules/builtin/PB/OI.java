/*
 * Reports postfix increments and decrements whose effect is lost in two shapes: a variable
 * assigned its own post-incremented or post-decremented value, as in `i = i++;`, and a non-field
 * variable post-incremented or post-decremented inside a return statement, as in `return
 * count++;`. The framework hands each assignment and return statement to AssignmentChecker. That
 * checker collects JtestError objects and, when there are any, stores them on the node under the
 * "ERRORS" attribute and answers TRUE. AssignmentError later reads that same attribute back, so
 * the checker must run on a node before its errors are displayed. A return-statement case is
 * dropped when the variable is a field, when its name appears again later in the statement, when
 * the expression sits in a nested method, loop or anonymous class, or when a call in the statement
 * declares an exception the enclosing try catches.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The checker and the error display hold no shared fields; they exchange results only through the
 * node's "ERRORS" attribute.
 */
public class OI extends JavaRule
   {
      // assignments and return statements
      private static final int[] HEAD_NODES = {IXASTNode.ASSIGNMENT, IXASTNode.RETURN_STATEMENT};

      /**
       * Operation word passed to getErrorMessage just after the message id and chosen from the
       * postfix operator; DECREMENT plays the same role for `--`.
       */
      private static final String INCREMENT = "increment"; //$NON-NLS-1$

      /**
       * Marker attribute key, set to "true" on errors from the assignment form and "false" on
       * errors from the return form, so each reported error records which branch produced it.
       */
      private static final String IS_ASSIGN = "IS_ASSIGN"; //$NON-NLS-1$
      private static final String DECREMENT = "decrement"; //$NON-NLS-1$


      public OI(JtestRuleTemplate ruleTemplate)
      {
         super(ruleTemplate);
      }


      @Override
      protected void build(Node head_node)
      {
         // The checker and the error display are installed on the same head node, which is how the
         // list stored under "ERRORS" reaches AssignmentError.
         head_node.setNodeChecker(new AssignmentChecker());
         head_node.setErrorDisplay(new AssignmentError());
      }

      @Override
      protected int[] getHeadNodeTypes()
      {
         // Only these two node kinds reach check, which is why the else branch there casts
         // straight to a return statement without testing its type.
         return HEAD_NODES;
      }

      /**
       * Each check call builds a fresh error list, so errors found for one node never carry over
       * to another.
       */
      private final class AssignmentChecker implements IJavaNodeChecker
      {
         @Override
         public CheckType.CType check(Node node, IXASTNode javanode)
         {
            List<JtestError> errors = new ArrayList<JtestError>();
            if (javanode.getNodeType() == IXASTNode.ASSIGNMENT)
            {
               IXAssignment assign = (IXAssignment) javanode;
               IXPostfixExpression postExpr;
               String operation;
               IXExpression lhs, rhs;
               String stringRepLHS = null;
               String stringRepRHS = null;
               IXPostfixExpression.Operator oper;
               // Both sides pass through RulesUtil.findExpression before their kinds and text are
               // used; a left side that is not a simple name, array access or qualified name
               // returns FALSE at once with no error.
               lhs = RulesUtil.findExpression(assign.getLeftHandSide());
               rhs = RulesUtil.findExpression(assign.getRightHandSide());
               
               // simple name, array access or qualified name
               if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME || lhs.getNodeType() == IXASTNode.ARRAY_ACCESS || lhs.getNodeType() == IXASTNode.QUALIFIED_NAME)
                  stringRepLHS = lhs.toString();
               else
                  return FALSE;

               // postfix expressions
               List<IXPostfixExpression> postExprs =     rhs.findNodes(new int[]{IXASTNode.POSTFIX_EXPRESSION});
               int size = postExprs.size();
               // findNodes gathers every postfix expression anywhere in the right side, not only
               // at its top, so `i = i++ + 1` and `i = f(i--)` also match when the operand text
               // equals the left side.
               for (int i = 0; i < size; i++)
               {
                  postExpr = postExprs.get(i);
                  oper = postExpr.getOperator();
                  if (oper == IXPostfixExpression.Operator.INCREMENT)
                     operation = OI.INCREMENT;
                  else if (oper == IXPostfixExpression.Operator.DECREMENT)
                     operation = OI.DECREMENT;
                  else
                     continue;
                  // Operand and left side are compared only as toString text: for `x[0] = x[0]++`
                  // both sides give the same text, so one error with message 1 is added at the
                  // postfix expression's position, while `x[0] = x[1]++` adds none.
                  stringRepRHS = RulesUtil.findExpression(postExpr.getOperand()).toString();

                  if (stringRepLHS.equals(stringRepRHS))
                  {
                     JtestError err = new JtestError(getPosition(postExpr),
                        getErrorMessage(1, operation, stringRepLHS));
                     err.addExtraMarkerAttribute(IS_ASSIGN, "true"); //$NON-NLS-1$
                     errors.add(err);
                  }
               }
            }
            else
            {// node must be a return stmt
               // Every postfix expression inside the return statement is examined, but only one
               // whose operand is a simple name with a resolved binding of kind VARIABLE can be
               // reported.
               IXReturnStatement retStmt = (IXReturnStatement) javanode;
               List postExprs = retStmt.findNodes(new int[]{IXASTNode.POSTFIX_EXPRESSION});
               int size = postExprs.size();
               for (int i = 0; i < size; i++)
               {
                  IXPostfixExpression postExpr = (IXPostfixExpression) postExprs.get(i);
                  IXExpression expr = RulesUtil.findExpression(postExpr.getOperand());
                  if (expr.getNodeType() == IXASTNode.SIMPLE_NAME)
                  {
                     IXSimpleName sn = (IXSimpleName) expr;
                     IXBinding bind = ((IXSimpleName) expr).resolveBinding();
                     // Names whose binding cannot be resolved are skipped rather than reported.
                     if (isNullBinding(bind))
                        continue;
                     String operation = null;
                     IXPostfixExpression.Operator oper = postExpr.getOperator();
                     if (oper == IXPostfixExpression.Operator.INCREMENT)
                        operation = OI.INCREMENT;
                     else if (oper == IXPostfixExpression.Operator.DECREMENT)
                        operation = OI.DECREMENT;
                     // variable binding
                     if (bind.getKind() == IXBinding.VARIABLE)
                     {
                        IXVariableBinding varBind = (IXVariableBinding) bind;
                        // Any one of these four tests suppresses the report. For `return n++ *
                        // n;`, isUsedAgain sees the second n starting after the end of `n++`, so
                        // nothing is reported. For `return n++;`, where n is a local or parameter
                        // and no caught exception applies, an error with message 2 is added.
                        if (isEmbedded(postExpr, retStmt) || varBind.isField()
                           || isUsedAgain(sn, retStmt, postExpr.getEndPosition())
                           || willThrowException(retStmt))
                           continue;
                        JtestError err = new JtestError(getPosition(postExpr),
                           getErrorMessage(2, operation, varBind.getName()));
                        err.addExtraMarkerAttribute(IS_ASSIGN, "false"); //$NON-NLS-1$
                        errors.add(err);
                     }
                  }
               }

            }
            // TRUE is returned, and the list stored, only when at least one error was collected; a
            // FALSE result leaves the node's "ERRORS" attribute unset by this call.
            if (errors.size() != 0)
            {
               node.setAttribute("ERRORS", errors); //$NON-NLS-1$
               return TRUE;
            }

            return FALSE;
         }


         /**
          * Finds the nearest method declaration, loop or anonymous class around the postfix
          * expression and passes it, together with the return statement, to
          * RulesUtil.isWithinNode. If either is null the answer is false.
          */
         private boolean isEmbedded(IXPostfixExpression expr, IXReturnStatement retStmt)
         {
            final int[] types =
            {IXASTNode.METHOD_DECLARATION, IXASTNode.FOR_STATEMENT, IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT,
                    IXASTNode.ENHANCED_FOR_STATEMENT, IXASTNode.ANONYMOUS_CLASS_DECLARATION};

            IXASTNode enclNode = expr.getEnclosingNode(types);
            if (enclNode == null || retStmt == null)
               return false;
            return RulesUtil.isWithinNode(enclNode, retStmt);
         }


         // Whether the name occurs again in the return statement at or after pos
         private boolean isUsedAgain(IXSimpleName sn, IXReturnStatement retStmt, int pos)
         {
            // The postfix operand itself starts before pos and so never matches; only later names
            // count. They are compared by identifier text, not binding, so a different variable or
            // a method with the same identifier also counts as a reuse.
            String id = sn.getIdentifier();
            List<IXSimpleName> simpNames = retStmt.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
            int size = simpNames.size();
            for (int i = 0; i < size; i++)
            {
               IXSimpleName currName = simpNames.get(i);
               if (id.equals(currName.getIdentifier()) && currName.getStartPosition() >= pos)
                  return true;
            }
            return false;
         }


         // Whether a constructor or method called in the return statement declares an exception caught by the enclosing try
         private boolean willThrowException(IXReturnStatement retStmt)
         {
            // class instance creations and method invocations
            List<? extends IXExpression> possExcepts = retStmt.findNodes(new int[]{IXASTNode.CLASS_INSTANCE_CREATION, IXASTNode.METHOD_INVOCATION});

            // enclosing try statement
            IXTryStatement tryStmt = retStmt.getEnclosingNode(IXASTNode.TRY_STATEMENT);
            // Only the nearest enclosing try statement is consulted, so catch clauses of outer try
            // statements play no part.
            if (tryStmt == null)
               return false; // not inside a try statement

            List<IXCatchClause> catches = tryStmt.catchClauses();
            // Holds the resolved type of each catch parameter; a catch clause whose type does not
            // resolve is left out and can never cause a match.
            List<IXTypeBinding> caughtExcepts = new ArrayList<IXTypeBinding>();
            IXCatchClause catchCl;
            IXSingleVariableDeclaration svd;
            IXType type;
            IXTypeBinding tbind;
            for (int i = 0; i < catches.size(); i++)
            {
               catchCl = catches.get(i);
               svd = catchCl.getException();
               type = svd.getType();
               tbind = type.resolveBinding();
               if (isNullBinding(tbind))
                  continue;
               caughtExcepts.add(tbind);
            }

            if (retStmt.getEnclosingNode(IXASTNode.TRY_STATEMENT) == null)
               return false;

            IXExpression currNode;
            IXTypeBinding[] exceptTypes;
            IXMethodBinding mbind;
            // For each constructor or method call in the return statement, each declared exception
            // type's list from getTypeHierarchyList is compared with the caught types using
            // List.contains. The first hit returns true, which suppresses the report for the
            // postfix expression.
            for (int i = 0; i < possExcepts.size(); i++)
            {
               currNode = possExcepts.get(i);
               if (currNode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION)
                  mbind = ((IXClassInstanceCreation) currNode).resolveConstructorBinding();
               else if (currNode.getNodeType() == IXASTNode.METHOD_INVOCATION)
                  mbind = ((IXMethodInvocation) currNode).resolveMethodBinding();
               else
                  return false; // shouldn't ever get here
               if (isNullBinding(mbind))
                  continue;
               exceptTypes = mbind.getExceptionTypes();
               // Calls whose binding does not resolve, or that declare no exceptions, add nothing
               // to the search.
               if (exceptTypes.length == 0)
                  continue;
               for (int j = 0; j < exceptTypes.length; j++)
               {
                  IXTypeBinding exceptType = exceptTypes[j];
                  List<IXTypeBinding> hier = exceptType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
                  for (int k = 0; k < hier.size(); k++)
                  {
                     if (caughtExcepts.contains(hier.get(k)))
                        return true;
                  }
               }
            }
            return false;
         }

      }

      /**
       * Does no analysis of its own; it only converts the list the checker left on the node.
       */
      private static final class AssignmentError implements IJavaErrorDisplay
      {
         @Override
         @SuppressWarnings("unchecked") //$NON-NLS-1$
         public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception
         {
            // The unchecked cast holds because check stores only a List<JtestError> under this
            // key.
            List<JtestError> errors = (List<JtestError>) node.getAttribute("ERRORS"); //$NON-NLS-1$
            return toJtestErrorArray(errors);
         }
      }
   }
