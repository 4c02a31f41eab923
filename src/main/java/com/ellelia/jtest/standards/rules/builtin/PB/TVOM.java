/*
 * Reports a method invocation that passes an argument typed by a type variable to a method that
 * isOverloaded reports as overloaded. Code at JDK 1.4 or earlier is skipped. The check runs on
 * method invocation head nodes through the OverloadedMethodChecker that getOverloadedChecker
 * creates. On a match, the checker stores a JtestError positioned at the offending argument under
 * the node attribute "ERROR" and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.NullBindingException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.Iterator;
import java.util.List;

public class TVOM extends AbstractOverloadedMethodRule implements IJtestLogger
{
   private final class OverloadedMethodChecker implements IJavaNodeChecker, IJtestLogger
   {
      public CheckType.CType check(final Node node, final IXASTNode javanode)
      {
         // Source at JDK 1.4 or earlier has no type variables, so it can never match.
         if (StandardsUtil.isJdk14OrPrevious(javanode)) {
            return ICheckerType.FALSE;
         }
         final IXMethodInvocation xmi = (IXMethodInvocation) javanode;
         // Only the first argument typed by a type variable is examined; later ones are ignored.
         final IXExpression xe = getTypeVariableArgument(xmi);
         if (xe != null) {
            final IXMethodBinding ixmb = xmi.resolveMethodBinding();
            try {
               // isOverloaded may throw NullBindingException; that is logged at debug level and
               // treated as no match.
               if (!isNullBinding(ixmb) && isOverloaded(ixmb)) {
                  final String name = xmi.getName().getIdentifier();
                  final JtestError error = new JtestError(getPosition(xe),
                                                          getErrorMessage(1, name));
                  // The error is kept on the node under the ERROR key, and TRUE marks this
                  // invocation as matched.
                  node.setAttribute("ERROR", error); //$NON-NLS-1$
                  return ICheckerType.TRUE;
               }
            }
            catch (final NullBindingException exception) {
               debug(exception);
               return ICheckerType.FALSE;
            }
         }
         return ICheckerType.FALSE;
      }

      /**
       * Returns null when there are no arguments, or when no argument resolves to a type variable
       * type.
       */
      private IXExpression getTypeVariableArgument(final IXMethodInvocation xmi)
      {
         final List<IXExpression> arguments = xmi.arguments();
         if (arguments.size() > 0) {
            for (final Iterator<IXExpression> iter = arguments.iterator(); iter.hasNext();) {
               final IXExpression xe = iter.next();
               final IXTypeBinding ixtb = xe.resolveTypeBinding();
               if (!isNullBinding(ixtb) && ixtb.isTypeVariable()) {
                  return xe;
               }
            }
         }
         return null;
      }
   }

   // method invocation
   private static final int[] HEAD_NODES = new int[]
   { IXASTNode.METHOD_INVOCATION };

   public static final boolean CHECK_PARAMS_DEFAULT = false;

   public TVOM(final JtestRuleTemplate ruleTemplate)
   {
      super(ruleTemplate);
   }

   protected int[] getHeadNodeTypes()
   {
      return HEAD_NODES;
   }

   protected IJavaNodeChecker getOverloadedChecker()
   {
      // Each call returns a new checker instance.
      return new OverloadedMethodChecker();
   }
}
