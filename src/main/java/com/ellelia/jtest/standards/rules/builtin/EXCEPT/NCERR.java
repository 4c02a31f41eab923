/*
 * Flags catch clauses whose declared exception type resolves to exactly java.lang.Error. Catch
 * clauses are the head nodes, and for each one the framework calls NodeChecker.check. The checker
 * resolves the caught type's binding and compares its qualified name. On a match it stores one
 * error, placed at the catch keyword, under the "ERROR" attribute, and
 * DefaultJavaSingleErrorDisplay is set up to report it. Subclasses of Error and caught types that
 * cannot be resolved are not flagged.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
  NCERR 
  Never catch errors

   Entry Point of Rule:  Catch clause whose declared type is java.lang.Error.
 */

public class NCERR extends JavaRule
{

   public NCERR(final JtestRuleTemplate ruleTemplate)  
   { 
      // The template is only handed on to JavaRule, and the rule keeps no state of its own between
      // checks.
      super(ruleTemplate); 
   }



   /**
    * The head nodes are catch clauses. Each catch clause is visited on its own, so every flagged
    * clause gives exactly one error.
    */
   private static final int[] NODE_TYPES =
   {
      IXASTNode.CATCH_CLAUSE // catch clause
   };

   //---------------------------------------------------------------------------------------
   @Override
   protected int[] getHeadNodeTypes() 
   { 
      return NODE_TYPES; 
   }



   //---------------------------------------------------------------------------------------
   private final class NodeChecker implements IJavaNodeChecker
   {

      @Override
      public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode)
      {
         // Virtual nodes count as not violating, and this happens before the cast and the binding
         // lookups below.
         if(javaNode.isVirtualNode())
            return ICheckerType.FALSE;

         final IXCatchClause catchCl = (IXCatchClause)javaNode;
         final IXSingleVariableDeclaration exception = catchCl.getException();
         final IXType exceptionType = exception.getType();
         final IXTypeBinding exceptionBinding = exceptionType.resolveBinding();
         
         // When the caught type cannot be resolved, nothing is reported rather than guessing from
         // the source text.
         if (isNullBinding(exceptionBinding))
            return ICheckerType.FALSE;

         final String bindingQualifiedName = exceptionBinding.getQualifiedName2();
         // The comparison is an exact string match, so a subclass such as OutOfMemoryError has a
         // different qualified name and is not flagged.
         if("java.lang.Error".equals(bindingQualifiedName) == true)
         {
            // One error is attached to the node under "ERROR", placed at the catch keyword rather
            // than the whole clause, using message 1 of the template without arguments.
            node.setAttribute("ERROR", new JtestError(getPosition(catchCl.getCatchKeyword()),
                                                   getErrorMessage(1)));

            return ICheckerType.TRUE;
         }
         else
            return ICheckerType.FALSE;
         
      } // check(Node,IXASTNode)

   } //class NodeChecker

   //---------------------------------------------------------------------------------------
   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
   {
      // Each head node gets a new checker and a single-error display, which fits the one error the
      // checker stores per catch clause.
      headNode.setNodeChecker(new NodeChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }
}
