/*
 * Reports JUnit assert calls that appear inside catch clauses of test methods in test case
 * classes. For each type declaration accepted by JUnitUtil.isTestCaseClass, it collects every
 * catch clause found under the type and keeps those whose enclosing method is a test method. Each
 * assert call inside is reported on its name. Which test methods count depends on three boolean
 * options read in build: JUnit 3 by a "test" name prefix, and JUnit 4 and 5 through JUnitUtil. All
 * errors for one class are stored together under "ERRORS".
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class CBA extends AbstractParameterizedRule
{

   public CBA(JtestRuleTemplate ruleTemplate)
   {
     super(ruleTemplate);
   }

   @Override
   protected void build(Node head_node)
   {
     head_node.setNodeChecker(new CatchBlockChecker());
     head_node.setErrorDisplay(new DefaultJavaErrorDisplay());

     // The options are copied into fields here for the checker to read; each field is false until
     // build runs.
     _checkJUnit3 = getBooleanStoreValue(CHECK_JUNIT_3);
     _checkJUnit4 = getBooleanStoreValue(CHECK_JUNIT_4);
     _checkJUnit5 = getBooleanStoreValue(CHECK_JUNIT_5);
   }
   
   @Override
   protected int[] getHeadNodeTypes()
   {
     return _HEAD_NODES;
   }

   private final class CatchBlockChecker implements IJavaNodeChecker
   {
      @Override
      public CheckType.CType check(Node node, IXASTNode javanode)
      {
         IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;         
         if (!JUnitUtil.isTestCaseClass(typeDecl))
            return ICheckerType.FALSE;         

         List<IXCatchClause> catches = typeDecl.findNodes(new int[] { IXASTNode.CATCH_CLAUSE });
         if (catches.isEmpty())
            return ICheckerType.FALSE;
         
         List<JtestError> errors = new ArrayList<JtestError>();
         // The set compares invocations by reference, so a call reached through both an outer and
         // a nested catch clause is added once.
         Set<IXMethodInvocation> reported =
            Collections.newSetFromMap(new IdentityHashMap<IXMethodInvocation, Boolean>());
         for (IXCatchClause catchClause : catches) {
            IXMethodDeclaration methDecl = catchClause.getEnclosingMethod();
            // Catch clauses with no enclosing method declaration are skipped.
            if (methDecl != null && isJUnitTestMethod(methDecl)) {
               checkCatchClause(catchClause, errors, reported); 
            }
         }
         if (!errors.isEmpty()) {
            node.setAttribute("ERRORS", errors);
            return ICheckerType.TRUE;
         }
         
         return ICheckerType.FALSE;
      }

      private void checkCatchClause(IXCatchClause catchClause,
         List<JtestError> errors, Set<IXMethodInvocation> reported)
      {
         // Every assert call within the clause is reported separately, with the error placed on
         // the called method's name. A call in a nested catch clause is reported only once.
         List<IXMethodInvocation> methInvs = catchClause.findNodes(new int[] {IXASTNode.METHOD_INVOCATION });
         for (IXMethodInvocation methInv : methInvs) {
            // The assert test runs first, so non-assert calls never enter the set. add returns
            // false for a call already reported, which prevents a second error.
            if (JUnitUtil.isJUnitAssertMethod(methInv) && reported.add(methInv)) {
               IXSimpleName name = methInv.getName();
               String sName = name.getIdentifier();
               JtestError error = new JtestError(getPosition(name), getErrorMessage(1, sName));
               errors.add(error);
            }
         }
      }

      /**
       * Any one enabled style is enough. JUnit 3 style is a case-sensitive name-prefix test only,
       * so testFoo and also testing match, while TestFoo does not.
       */
      private boolean isJUnitTestMethod(IXMethodDeclaration methDecl)
      {
         String sName = methDecl.getName().getIdentifier();
         if ((_checkJUnit3 &&  sName.startsWith(_TEST)) || 
                  ( (_checkJUnit4 && JUnitUtil.isJUnit4TestMethod(methDecl)) || 
                    (_checkJUnit5 && JUnitUtil.isJunit5TestMethod(methDecl)) ))
            return true;
         
         return false;
      }
         
   }
        
   public static final String CHECK_JUNIT_3 = "CHECK_JUNIT_3";
   public static final String CHECK_JUNIT_4 = "CHECK_JUNIT_4";
   public static final String CHECK_JUNIT_5 = "CHECK_JUNIT_5";
   
   /**
    * Name prefix used for JUnit 3 test methods.
    */
   private static final String _TEST = "test";
   private static final int[] _HEAD_NODES = { IXASTNode.TYPE_DECLARATION };

   private boolean _checkJUnit3 = false;
   private boolean _checkJUnit4 = false;
   private boolean _checkJUnit5 = false;

}
