/*
 * Flags throw statements whose thrown expression has exactly the type java.lang.Exception. Throw
 * statements are the head nodes. ThrowChecker resolves the expression's type binding and returns
 * TRUE only on an exact qualified-name match, storing nothing on the node. ThrowError then builds
 * the error from the flagged node, placed at its throw keyword. Subclasses such as IOException,
 * and types that cannot be resolved, are not flagged.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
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

import java.util.List;

/**
  NTEX 
  Never throw exceptions

   Entry Point of Rule:  Throw statement whose thrown type is java.lang.Exception.
 */

public final class NTEX extends JavaRule
{

   public NTEX(JtestRuleTemplate ruleTemplate) 
   { 
      super(ruleTemplate); 
   }


   /**
    * The head nodes are throw statements.
    */
   private static final int[] NODE_TYPES =
   {
      IXASTNode.THROW_STATEMENT // throw statement
   };

   @Override
   protected int[] getHeadNodeTypes() 
   {
      // The same shared array is returned on every call.
      return NODE_TYPES;
   }


   private static final class ThrowChecker implements IJavaNodeChecker
   {
      /**
       * This is compared exactly, so RuntimeException or a custom subclass of Exception does not
       * match.
       */
      private static final String EXCEPTION = "java.lang.Exception";

      @Override
      public CheckType.CType check(final Node node, final IXASTNode javanode)
      {
         final IXThrowStatement throwStat = (IXThrowStatement)javanode;
         final IXExpression expr = throwStat.getExpression();
         final IXTypeBinding tb = expr.resolveTypeBinding();

         // The expression's resolved type binding is what gets compared, and a missing binding
         // gives FALSE.
         if (isNullBinding(tb))
            return ICheckerType.FALSE;

         final String name = tb.getQualifiedName();
         if (EXCEPTION.equals(name)) return ICheckerType.TRUE;

         else return ICheckerType.FALSE;
      }

   } // class ThrowChecker


   @Override
   protected void build(Node head_node)
   {
      // The checker only decides. ThrowError builds the error afterwards, so no attribute has to
      // be set on the node.
      head_node.setNodeChecker(new ThrowChecker());
      head_node.setErrorDisplay(new ThrowError());
   }

   private final class ThrowError implements IJavaErrorDisplay
   {
      @Override
      public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node)
      {
         // The first node is cast to the throw statement the checker accepted. The error is placed
         // on its throw keyword, with message 1 and no arguments.
         final IXThrowStatement throwStat = (IXThrowStatement)javanodes.get(0);
         final JtestError err = new JtestError(getPosition(throwStat.getThrowKeyword()),
                                            getErrorMessage(1));

         return toJtestErrorArray(err);
      }

   } // class ThrowError

}
