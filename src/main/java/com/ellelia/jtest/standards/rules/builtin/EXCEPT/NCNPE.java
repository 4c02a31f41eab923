/*
 * Flags catch clauses that catch NullPointerException, checked one try statement at a time. Try
 * statements are the head nodes, and NCNPEChecker.check walks every catch clause of one try. It
 * resolves each caught type and collects one JtestError per matching clause, placed at that
 * clause's catch keyword. If any were found, the list is stored under the "ERRORS" attribute and
 * TRUE is returned for DefaultJavaErrorDisplay to report. A try with no catch clauses, or none
 * that match, gives FALSE.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
  NCNPE
  Never catch null pointer exceptions

   Entry Point of Rule:  Try statement whose catch clauses are checked
                         for NullPointerException.
 */

public class NCNPE extends JavaRule
{
   /** Exception short name */
   private static final String NPE_EXCEPTION_SHORTNAME   = "NullPointerException";
   /** Exception full name */
   private static final String NPE_EXCEPTION_FULLNAME  = "java.lang.NullPointerException";

   public NCNPE(final JtestRuleTemplate ruleTemplate) 
   { 
      super(ruleTemplate); 
   }



    
   //---------------------------------------------------------------------------------------
   private final class NCNPEChecker implements IJavaNodeChecker
   {


      /*
       * For the given try statement, return true if there is an immediate catch
       * clause for NullPointerException (NPE).
       */
      @Override
      public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, 
                                      final IXASTNode javaNode) throws Exception
      {
         final IXTryStatement xTryStatement = (IXTryStatement)javaNode;
         final List<IXCatchClause> catchClausesInTryBlock = xTryStatement.catchClauses();

            // A try with only a finally block has no catch clauses and is passed over at once.
            if (catchClausesInTryBlock.size() == 0) 
               return ICheckerType.FALSE;

         // Errors collect here so that a try with two matching catch clauses gives two entries
         // instead of stopping at the first.
         final List<JtestError> errors = new ArrayList<JtestError>();

         for (final IXCatchClause catchClause : catchClausesInTryBlock) 
         {
            final IXSingleVariableDeclaration xException = catchClause.getException();
            final IXType xExceptionType = xException.getType();
            final IXTypeBinding  xExceptionTypeBinding = xExceptionType.resolveBinding();

            // A caught type that cannot be resolved is skipped on its own, so the remaining
            // clauses of the same try are still checked.
            if (isNullBinding(xExceptionTypeBinding))
               continue;

            final String exceptionBindingName = xExceptionTypeBinding.getName();

            // Both the simple and the qualified form are accepted for the name returned by
            // getName, and a match on either one counts.
            final boolean bIsNPEException = (exceptionBindingName.equals(NPE_EXCEPTION_SHORTNAME) || 
                                       exceptionBindingName.equals(NPE_EXCEPTION_FULLNAME));

            // A name match is reported when the declared type is a union (multi-catch) type or the
            // resolved binding is not nested. A nested class that happens to be called
            // NullPointerException is therefore left alone outside a union.
            if (bIsNPEException && (xExceptionType.isUnionType() || !xExceptionTypeBinding.isNested())) 
               errors.add(new JtestError(getPosition(catchClause.getCatchKeyword()),getErrorMessage(1)));
         }

         if (errors.size() > 0)
         {
            // The whole list is stored under the plural "ERRORS" key, so all flagged clauses of
            // this try are reported together.
            node.setAttribute("ERRORS", errors);
            return ICheckerType.TRUE;
         }
         else
            return ICheckerType.FALSE;


      }

   } // class NCNPEChecker



   //---------------------------------------------------------------------------------------
   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
   {
      headNode.setNodeChecker(new NCNPEChecker());
      // The multi-error display is used here, not the single-error one, because the checker may
      // store several errors for one try.
      headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
   }


   //---------------------------------------------------------------------------------------
   @Override
   protected int[] getHeadNodeTypes()
   {
      // The head nodes are try statements. All of their catch clauses are checked in one pass, so
      // one try can report several errors.
      return new int[] {IXASTNode.TRY_STATEMENT}; // try statement
   }

}
