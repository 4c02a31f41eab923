/*
 * Reports toString() calls on an explicit receiver other than this whose conversion the
 * surrounding code would make anyway. The rule starts from every method invocation:
 * ToStringChecker.check first filters for a no-argument toString call, then isUnnecessary decides
 * by context. A receiver already typed String is always reported, and a call used as the receiver
 * of another call is not. A call inside another call's parenthesized block is reported only as an
 * argument of a PrintStream or PrintWriter print method, and any other call is reported when it
 * takes part in string concatenation. A reported call stores a JtestError under the ERROR
 * attribute, which DefaultJavaSingleErrorDisplay shows.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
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
 * Unnecessary toString()
 * 
 */
public class AUTS extends JavaRule {

   /** {@inheritDoc} */
   public AUTS(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   // Override //
   /** {@inheritDoc} */
   protected void build(Node headNode) {
      headNode.setNodeChecker(new ToStringChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   /** {@inheritDoc} */
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }


   private final class ToStringChecker implements IJavaNodeChecker {

      // Override //
      /** {@inheritDoc} */
      public CheckType.CType check(Node node, IXASTNode javanode) {
         // The cast relies on HEAD_NODES holding only method invocations; the error points at the
         // toString name and uses message 1.
         IXMethodInvocation xmi = (IXMethodInvocation) javanode;
         if (isToString(xmi) && isUnnecessary(xmi)) {
            JtestError error = new JtestError(getPosition(xmi.getName()), getErrorMessage(1));
            node.setAttribute("ERROR", error);
            return TRUE;
         }
         return FALSE;
      }


      /**
       * Returns the index of the operand that contains xastn, or -1 when none does or when the
       * first-operand exception below applies. For x.toString() + y.toString(), the node in
       * operand 0 sees a toString call at operand 1 and gets -1, so only the second call can be
       * reported here.
       */
      private int getNodePosition(List<IXExpression> operands, IXASTNode xastn) {
         for (int i = 0, size = operands.size(); i < size; ++i) {
            IXExpression xe = operands.get(i);
            if (RulesUtil.isWithinNode(xastn, xe)) {
               // if the method is in the first operand and next operand
               // is toString() method, should not report error
               if (i == 0) {
                  // The operand is passed through RulesUtil.findExpression before its node type is
                  // tested, and a null result leaves the call reportable.
                  IXExpression xe0 = operands.get(1);
                  xe0 = RulesUtil.findExpression(xe0);
                  if (xe0 != null && xe0.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                     if (isToString((IXMethodInvocation) xe0)) {
                        return -1;
                     }
                  }
               }

               return i;
            }
         }
         return -1;
      }

      /**
       * Gives the first argument index whose string conversion the print method does itself. It
       * returns -1 when the declaring class is unresolved, when that class is neither
       * java.io.PrintStream nor java.io.PrintWriter, or when the method is not print, println,
       * format or printf.
       */
      private int getPrintMethodArgStartIndex(IXMethodBinding ixmb) {
         IXTypeBinding ixtb = ixmb.getDeclaringClass();
         if (isNullBinding(ixtb)) {
            return -1;
         }
         String qn = ixtb.getQualifiedName2();
         if (JAVA_IO_PRINTSTREAM.equals(qn) || JAVA_IO_PRINTWRITER.equals(qn)) {
            String name = ixmb.getName();
            if (PRINT.equals(name) || PRINTLN.equals(name)) {
               return 0;
            }
            if (FORMAT.equals(name) || PRINTF.equals(name)) {
               // For format and printf the start is the last parameter, so the format string and
               // any leading parameters are skipped: printf(String, Object...) has two parameter
               // types and gives 1, and format(Locale, String, Object...) gives 2.
               return ixmb.getParameterTypes().length - 1;
            }
         }
         return -1;
      }

      /**
       * True when xmi lies inside the receiver expression of an enclosing invocation, as in
       * x.toString().length(), where the String result is used for another call and so is not
       * reported.
       */
      private boolean isChainedMethod(IXMethodInvocation xmi) {
         List<IXMethodInvocation> xmis = xmi.getEnclosingNodes(HEAD_NODES);
         for (Iterator<IXMethodInvocation> iter = xmis.iterator(); iter.hasNext();) {
            IXMethodInvocation xmi0 = iter.next();
            IXExpression xe = xmi0.getExpression();
            if (xe != null && RulesUtil.isWithinNode(xmi, xe)) {
               return true;
            }
         }
         return false;
      }

      /**
       * Checks three contexts in turn: the enclosing infix expression, then an enclosing
       * assignment, and, only when there is no assignment, an enclosing variable declaration
       * fragment with an initializer.
       */
      private boolean isConcatenatedToString(IXASTNode xastn) {
         IXInfixExpression xie = xastn.getEnclosingNode(new int[]{IXASTNode.INFIX_EXPRESSION});
         if (xie != null) {
            if (isConcatenatedToString(xie, xastn)) {
               return true;
            }
         }
         IXAssignment xa = xastn.getEnclosingNode(new int[]{IXASTNode.ASSIGNMENT});
         if (xa != null) {
            IXAssignment.Operator xao = xa.getOperator();
            if (xao != null) {
               IXExpression lhs = xa.getLeftHandSide();
               IXExpression rhs = xa.getRightHandSide();
               // s += obj.toString()
               if (IXAssignment.Operator.PLUS_ASSIGN.equals(xao)) {
                  // A += whose right side is not an infix expression and contains the call is
                  // reported directly; an infix right side falls to the String-target check below.
                  if (rhs.getNodeType() != IXASTNode.INFIX_EXPRESSION
                     && RulesUtil.isWithinNode(xastn, rhs)) {
                     return true;
                  }
               }
               if (isConcatenatedToString(lhs, rhs, xastn)) {
                  return true;
               }
            }
         } else {
            IXVariableDeclarationFragment xvdf = xastn.getEnclosingNode(
               new int[]{IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
            if (xvdf != null) {
               IXExpression rhs = xvdf.getInitializer();
               if (rhs != null) {
                  IXExpression lhs = xvdf.getName();
                  if (isConcatenatedToString(lhs, rhs, xastn)) {
                     return true;
                  }
               }
            }
         }
         return false;
      }

      /**
       * Only a String-typed target counts, and its right side must be a + expression in which the
       * call takes a position that the infix overload accepts.
       */
      private boolean isConcatenatedToString(IXExpression lhs, IXExpression rhs, IXASTNode xastn) {
         if (!isString(lhs)) {
            return false;
         }
         // s += "" + obj.toString
         if (rhs.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
            IXInfixExpression xie0 = (IXInfixExpression) rhs;
            if (isConcatenatedToString(xie0, xastn)) {
               return true;
            }
         }
         return false;
      }

      /**
       * Only + expressions qualify, and the operand position of xastn picks which operand types
       * must be String. For "a" + x.toString() the call is at position 1 and the String left
       * operand makes it true; for x.toString() + 1 it is at position 0 and the int right operand
       * makes it false.
       */
      private boolean isConcatenatedToString(IXInfixExpression xie, IXASTNode xastn) {
         IXInfixExpression.Operator xieo = xie.getOperator();
         if (xieo != null && IXInfixExpression.Operator.PLUS.equals(xieo)) {
            List<IXExpression> operands = xie.getAllOperands();
            int position = getNodePosition(operands, xastn);
            if (position == -1) {
               return false;
            }
            IXExpression xe_l = xie.getLeftOperand();
            IXExpression xe_r = xie.getRightOperand();
            boolean l_is_s = isString(xe_l);
            boolean r_is_s = isString(xe_r);
            if (position == 0) {
               return r_is_s;
            } else if (position == 1) {
               return l_is_s;
            }
            // At position 2 or later, either the left or the right operand being a String is
            // enough.
            if (!l_is_s && !r_is_s) {
               return false;
            }
            return true;
         }
         return false;
      }

      /**
       * True when xmi sits inside the parenthesized block of an enclosing invocation.
       */
      private boolean isEnclosedMethod(IXMethodInvocation xmi) {
         List<IXMethodInvocation> xmis = xmi.getEnclosingNodes(HEAD_NODES);
         for (Iterator<IXMethodInvocation> iter = xmis.iterator(); iter.hasNext();) {
            IXMethodInvocation xmi0 = iter.next();
            IXParenthesizedBlock xpb = xmi0.getParenthesizedBlock();
            if (xpb != null && RulesUtil.isWithinNode(xmi, xpb)) {
               return true;
            }
         }
         return false;
      }

      /**
       * Looks at the invocation that getEnclosingNode returns for xmi and succeeds when that call
       * resolves to a print method and xmi is one of its arguments from
       * getPrintMethodArgStartIndex on, either directly or inside a concatenation.
       */
      private boolean isPrintMethodArgument(IXMethodInvocation xmi) {
         IXMethodInvocation xmi0 = xmi.getEnclosingNode(HEAD_NODES);
         if (xmi0 == null) {
            return false;
         }
         IXMethodBinding ixmb = xmi0.resolveMethodBinding();
         if (isNullBinding(ixmb)) {
            return false;
         }
         int index = getPrintMethodArgStartIndex(ixmb);
         if (index == -1) {
            return false;
         }
         List<IXExpression> arguments = xmi0.arguments();
         for (int i = index, size = arguments.size(); i < size; ++i) {
            IXExpression xe = arguments.get(i);
            // a concatenated argument is decided by its first method call operand
            if (xe.getNodeType() == IXASTNode.INFIX_EXPRESSION && RulesUtil.isWithinNode(xmi, xe)) {
               IXInfixExpression xInfixExpr = (IXInfixExpression) xe;
               // The first infix argument containing xmi settles the result through
               // checkInfixExpression, so every toString call in println(a.toString() +
               // b.toString()) gets the answer for a.toString().
               return checkInfixExpression(xInfixExpr);
            }

            // Other arguments count only when the expression findExpression yields is xmi itself,
            // so xmi nested inside some other argument expression does not match.
            xe = RulesUtil.findExpression(xe);
            if (xe.equals(xmi)) {
               return true;
            }
         }
         return false;
      }

      /**
       * Checks whether the first method call operand of the concatenation
       * is a toString() call.
       * 
       * @param xInfixExpr
       * @return boolean
       */
      private boolean checkInfixExpression(IXInfixExpression xInfixExpr) {
         // Operands that are not method invocations are skipped and the first invocation alone
         // decides, so "x" + foo() + y.toString() gives false.
         List<IXExpression> xOperands = xInfixExpr.getAllOperands();
         for (IXExpression xOperand : xOperands) {
            if (xOperand.getNodeType() == IXASTNode.METHOD_INVOCATION) {
               return isToString((IXMethodInvocation) xOperand);
            }
         }
         return false;
      }

      /**
       * Compares the qualified name of the resolved type with java.lang.String; a null expression
       * or an unresolved binding gives false, so an unknown type never counts as String.
       */
      private boolean isString(IXExpression xe) {
         if (xe != null) {
            IXTypeBinding ixtb = xe.resolveTypeBinding();
            if (!isNullBinding(ixtb)) {
               String qn = ixtb.getQualifiedName2();
               if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn)) {
                  return true;
               }
            }
         }
         return false;
      }

      private boolean isToString(IXMethodInvocation xmi) {
         String name = xmi.getName().getIdentifier();
         // Overloads with arguments, such as Integer.toString(5), are not matched.
         if (TO_STRING.equals(name) && xmi.arguments().size() == 0) {
            IXExpression xe = xmi.getExpression();
            // only calls on an explicit receiver that is not of node type THIS_EXPRESSION
            if (xe != null) {
               int nodeType = xe.getNodeType();
               if (nodeType != IXASTNode.THIS_EXPRESSION) {
                  return true;
               }
            }
         }
         return false;
      }

      /**
       * The order matters. A String receiver is reported even when chained or passed to a method,
       * and the chain test runs before the argument test, so x.toString().trim() inside println is
       * not reported.
       */
      private boolean isUnnecessary(IXMethodInvocation xmi) {
         if (isString(xmi.getExpression())) {
            return true;
         }
         if (isChainedMethod(xmi)) {
            return false;
         }
         // System.out.println(str.toString());
         if (isEnclosedMethod(xmi)) {
            // System.out.println(str.toString());
            return isPrintMethodArgument(xmi);
         }
         // String s = str.toString();
         // s += str.toString();
         return isConcatenatedToString(xmi);
      }
   }

   /** Header nodes: method invocations */
   private final static int[] HEAD_NODES = {IXASTNode.METHOD_INVOCATION};

   private final static String TO_STRING = "toString";
   private final static String FORMAT = "format";
   private final static String PRINT = "print";
   private final static String PRINTF = "printf";
   private final static String PRINTLN = "println";
   private final static String JAVA_IO_PRINTSTREAM = "java.io.PrintStream";
   private final static String JAVA_IO_PRINTWRITER = "java.io.PrintWriter";

}
