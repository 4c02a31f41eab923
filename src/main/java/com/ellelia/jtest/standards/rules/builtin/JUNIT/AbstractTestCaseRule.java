/*
 * Reports JUnit 3 TestCase classes that a subclass-defined condition marks as wrong. A checker
 * installed on type declarations calls isTestCaseError only for classes that
 * JUnitUtil.isJUnit3TestCaseClass accepts. It stores one error, message 1 with the class's simple
 * name, under the "ERROR" attribute. hasTestAnnotation is a shared helper for subclasses'
 * conditions.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

public abstract class AbstractTestCaseRule extends JavaRule
{

   protected AbstractTestCaseRule(JtestRuleTemplate ruleTemplate)
   {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> head_node)
   {
      head_node.setNodeChecker(new TestCaseChecker());
      head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   @Override
   protected int[] getHeadNodeTypes()
   {
      return HEAD_NODES;
   }

   /**
    * Returns true at the first method from typeDecl.getMethods() for which
    * JUnitUtil.getTestAnnotation, given a null second argument, yields non-null.
    */
   protected boolean hasTestAnnotation(IXTypeDeclaration typeDecl)
   {
      IXMethodDeclaration[] mdecls = typeDecl.getMethods();
      for (int i = 0; i < mdecls.length; i++) {
         IXMethodDeclaration mdecl = mdecls[i];
         if (JUnitUtil.getTestAnnotation(mdecl, null) != null)
            return true;
      }
      return false;
   }

   /**
    * Called only for classes already accepted as JUnit 3 TestCase classes; true means one error is
    * reported on the class name.
    */
   abstract boolean isTestCaseError(IXTypeDeclaration typeDecl);

   private final class TestCaseChecker implements IJavaNodeChecker
   {
      @Override
      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
         throws Exception
      {
         // The cast relies on HEAD_NODES listing only type declarations.
         IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
         if (JUnitUtil.isJUnit3TestCaseClass(tdecl)) {
            if (isTestCaseError(tdecl)) {
               IXSimpleName name = tdecl.getName();
               // The error is positioned on the class name, and its identifier fills message 1.
               JtestError error = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));

               node.setAttribute("ERROR", error);
               return ICheckerType.TRUE;
            }
         }
         return ICheckerType.FALSE;
      }
   }

   private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };
}
