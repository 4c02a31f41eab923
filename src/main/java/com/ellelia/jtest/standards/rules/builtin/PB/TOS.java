/*
 * Flags places where an array value is turned into a string without an element-by-element
 * conversion. This covers string concatenation with "+", print/println declared on
 * java.io.PrintStream, and an explicit no-argument toString() call. build attaches a ToStringError
 * display to every head node. Its getErrors resolves the node's type, then
 * getCallStringTypeBinding walks up the parents to find the string-conversion context and the
 * array type actually converted there. getError then builds the message and a REPLACE attribute
 * that suggests Arrays.toString(...).
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.Collections;
import java.util.List;

/**
 * All checking is delegated to the inner ToStringError display, and NODE_TYPES supplies the head
 * node kinds the framework matches.
 */
public final class TOS extends JavaRule
{
   // simple name, array creation, method invocation
   private static final int[] NODE_TYPES = new int[]
   { //
      42,
         3,
         32
   };

   public TOS(final JtestRuleTemplate ruleTemplate)
   {
      super(ruleTemplate);
   }

   @Override
   protected void build(final Node head_node)
   {
      // A new ToStringError is attached to each matched head node, so its getErrors is what
      // produces the reports.
      head_node.setErrorDisplay(new ToStringError());
   }

   @Override
   protected int[] getHeadNodeTypes()
   {
      return NODE_TYPES;
   }

   private final class ToStringError implements IJavaErrorDisplay
   {
      /**
       * Variable references that are not declarations take the variable's declared type, while
       * array creations and method invocations take their expression type; any other node kind
       * leaves tb null and yields an empty list.
       */
      public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception
      {
         JtestError err = null;
         final IXASTNode current_node = node.getCurrentJavaNode();
         IXTypeBinding tb = null;
         if (current_node.getNodeType() == IXASTNode.SIMPLE_NAME) {
            final IXSimpleName sn = (IXSimpleName) current_node;
            if (sn.isVariable() && !sn.isDeclaration()) {
               final IXVariableBinding vb = (IXVariableBinding) sn.resolveBinding();
               if (!isNullBinding(vb)) {
                  tb = vb.getType();
               }
            }
         }
         else if (current_node.getNodeType() == IXASTNode.ARRAY_CREATION) {
            final IXArrayCreation ac = (IXArrayCreation) current_node;
            tb = ac.resolveTypeBinding();
         }
         else if (current_node.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            final IXMethodInvocation mv = (IXMethodInvocation) current_node;
            tb = mv.resolveTypeBinding();
         }

         if (isNullBinding(tb)) {
            return Collections.emptyList();
         }

         // tb is replaced by the array type that is actually converted to a string at this use, or
         // by null when the use is not a string conversion.
         tb = getCallStringTypeBinding(current_node, tb);
         if (!isNullBinding(tb)) {
            final IXMethodBinding mb = tb.findMethod("toString", UString.NO_LINES, true); //$NON-NLS-1$
            // For example, with int[][] u, the expression "" + u[1] narrows tb to int[], whose
            // element type is primitive, so it is reported. A non-primitive array is reported only
            // when its found toString reports no overridden method.
            if ((tb.isArray() && tb.getElementType().isPrimitive()) || (mb != null && mb.getOverriddenMethodBinding(false, false) == null)) {
               err = getError(current_node);
            }
         }

         return toJtestErrorArray(err);
      }

      /**
       * Walks from the node up through its ancestors, removing one dimension per enclosing array
       * access. It returns the narrowed type at the first string-conversion parent, or null when
       * the walk ends in a context that is not a conversion.
       */
      private IXTypeBinding getCallStringTypeBinding(final IXASTNode sn, final IXTypeBinding tb)
      {
         if (isNullBinding(tb) || !tb.isArray()) {
            return null;
         }
         // dim_check counts the array dimensions still left at the current level of the walk.
         int dim_check = tb.getDimensions();
         IXASTNode parent = sn.getParent();
         while (parent != null) {
            final int nodeType = parent.getNodeType();
            // each enclosing array access removes one dimension
            if (nodeType == IXASTNode.ARRAY_ACCESS) {
               // Example: int[][] u used as u[1][0] passes two array accesses, dim_check falls
               // from 2 to 0, and the result is a scalar, so nothing is reported.
               if (--dim_check == 0) {
                  return null;
               }
            }
            else
               if (nodeType == IXASTNode.INFIX_EXPRESSION) {
                  final IXInfixExpression infix = (IXInfixExpression) parent;
                  final IXInfixExpression.Operator op = infix.getOperator();
                  // Only "+" (string concatenation) converts the operand; any other infix operator
                  // ends the search with null.
                  if (dim_check > 0 && IXInfixExpression.Operator.PLUS.equals(op)) {
                     return getTypeBinding(tb, dim_check);
                  }
                  return null;
               }
               else
                  if (nodeType == IXASTNode.FIELD_ACCESS) {
                     final IXFieldAccess faccess = (IXFieldAccess) parent;
                     final IXSimpleName avar = faccess.getName();
                     // Reading .length of the array gives an int rather than a string conversion,
                     // so the search stops.
                     if (dim_check > 0 && avar.isVariable() && "length".equals(avar.getIdentifier())) { //$NON-NLS-1$
                        return null;
                     }
                  }
                  else
                     if (nodeType == IXASTNode.QUALIFIED_NAME) {
                        final IXQualifiedName qn = (IXQualifiedName) parent;
                        final IXSimpleName avar = qn.getName();
                        if (dim_check > 0 && avar.isVariable() && "length".equals(avar.getIdentifier())) { //$NON-NLS-1$
                           return null;
                        }
                     }
                     else
                        if (nodeType == -138) {
                           final IXMethodArgument arg = (IXMethodArgument) parent;
                           final IXTypeBinding argTb = arg.resolveTypeBinding();
                           // the array is passed where its own type is expected
                           if (!isNullBinding(argTb) && tb.equals(argTb)) {
                              return null;
                           }
                        }
                        else
                           if (nodeType == IXASTNode.METHOD_INVOCATION) {
                              final IXMethodInvocation mv = (IXMethodInvocation) parent;
                              final String mname = mv.getName().getIdentifier();
                              // A print/println counts only if it resolves to a method declared on
                              // java.io.PrintStream; otherwise the explicit toString check below
                              // still applies.
                              if ("print".equals(mname) || "println".equals(mname)) { //$NON-NLS-1$ //$NON-NLS-2$
                                 final IXMethodBinding mb = mv.resolveMethodBinding();
                                 if (!isNullBinding(mb)) {
                                    final IXTypeBinding mtb = mb.getDeclaringClass();
                                    if (!isNullBinding(mtb)) {
                                       // only print()/println() declared on a PrintStream are reported
                                       final String tqn = mtb.getQualifiedName();
                                       if ("java.io.PrintStream".equals(tqn) && dim_check > 0) { //$NON-NLS-1$
                                          return getTypeBinding(tb, dim_check);
                                       }
                                    }
                                 }
                              }
                              // explicit <X>.toString() call
                              if ("toString".equals(mname) && mv.arguments().size() == 0) { //$NON-NLS-1$
                                 // need to check for different dimension
                                 // than the type of tb if we have
                                 // something like:
                                 // int u[][] = new int[2][4];
                                 // System.out.println(u[2].toString())
                                 // we want only to report that there
                                 // is no override for the type int[]
                                 // which happens to be different from tb
                                 // if we have u instead then we get
                                 // the same with only single dimension
                                 return getTypeBinding(tb, dim_check);
                              }
                              // Any other invocation, or a print/println that does not resolve to
                              // PrintStream, ends the search without a report.
                              return null;
                           }
                           else
                              if (nodeType == IXASTNode.CLASS_INSTANCE_CREATION) {
                                 final IXClassInstanceCreation cic = (IXClassInstanceCreation) parent;
                                 final IXTypeBinding tbind = cic.getType().resolveBinding();
                                 // The walk continues upward only when both the created type and
                                 // tb report java.lang.String as their qualified name; otherwise
                                 // it stops with null.
                                 if (isNullBinding(tbind) || !IJavaCommonTypeNames.JAVA_LANG_STRING.equals(tbind.getQualifiedName()) || !IJavaCommonTypeNames.JAVA_LANG_STRING.equals(tb.getQualifiedName())) {
                                    return null;
                                 }
                              }
                              else if (nodeType == IXASTNode.SUPER_METHOD_INVOCATION ||
                                       nodeType == IXASTNode.CONSTRUCTOR_INVOCATION ||
                                       nodeType == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
                                 // these parent kinds end the search
                                 return null;
                              }

            // Parent kinds not handled above are passed through, and the walk continues with the
            // next ancestor.
            parent = parent.getParent();
         }
         // The walk reached the root without finding a string-conversion context.
         return null;
      }

      /**
       * Builds the error for the three head node kinds. It returns null for any other kind, which
       * is the case where display_node stays null.
       */
      private JtestError getError(IXASTNode node)
      {
         IXASTNode display_node = null;
         String name = null;
         int index = -1;
         if (node.getNodeType() == IXASTNode.SIMPLE_NAME) {
            final IXSimpleName sn = (IXSimpleName) node;
            display_node = sn;
            name = sn.getIdentifier();
            // index selects the message variant: 1 for a variable name, 2 for an array creation, 3
            // for a method invocation.
            index = 1;
         }
         else if (node.getNodeType() == IXASTNode.ARRAY_CREATION) {
            final IXArrayCreation ac = (IXArrayCreation) node;
            display_node = ac.getType();
            // For an array creation, the text of its type node serves as the name shown in the
            // message.
            name = display_node.toString();
            index = 2;
         }
         else if (node.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            final IXMethodInvocation mv = (IXMethodInvocation) node;
            display_node = mv.getName();
            name = mv.getName().getIdentifier();
            index = 3;
         }

         if (display_node == null) {
            return null;
         }

         final IXArrayAccess arrayAcc = RulesUtil.getEnclosingArrayAccess(display_node);
         // for an array access the suggested fix wraps the whole access,
         // e.g. Arrays.toString(u[1]) rather than Arrays.toString(u)
         if (arrayAcc != null) {
            node = arrayAcc;
         }
         if (index != -1 && name != null) {
            // The position is the display node itself, even when node was widened to the enclosing
            // array access.
            final JtestError err = new JtestError(getPosition(display_node), getErrorMessage(index, name));
            // For example, u[1] yields the replacement text Arrays.toString(u[1]).
            err.addExtraMarkerAttribute("REPLACE", "Arrays.toString(" + node.toString() + ')'); //$NON-NLS-1$ //$NON-NLS-2$
            return err;
         }
         return null;
      }

      /**
       * Strips component types until the dimension count equals end_dim. For example, int[][] with
       * end_dim 1 becomes int[]. A non-array type has dim 0, so it is returned unchanged for any
       * end_dim of zero or more.
       */
      private IXTypeBinding getTypeBinding(IXTypeBinding tb, final int end_dim)
      {
         if (!isNullBinding(tb)) {
            int dim = 0;
            if (tb.isArray()) {
               dim = tb.getDimensions();
            }
            for (int i = dim; i > end_dim; i--) {
               tb = tb.getComponentType();
            }
            return tb;
         }
         return tb;
      }
   }
}
