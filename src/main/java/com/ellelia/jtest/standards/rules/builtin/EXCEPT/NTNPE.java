/*
 * Reports each throw statement whose thrown expression resolves to exactly
 * java.lang.NullPointerException. The framework hands every throw statement to ExceptionChecker.
 * On a match, ExceptionChecker stores a JtestError positioned on the throw keyword under the node
 * attribute "ERROR" and returns TRUE. DefaultJavaSingleErrorDisplay is attached as the display for
 * matches.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class NTNPE extends JavaRule {
   /**
    * Only throw statements are offered to the checker.
    */
   private static final int[] HEAD_NODE_TYPES = {IXASTNode.THROW_STATEMENT};
   
   public NTNPE(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }
   
   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
      headNode.setNodeChecker(new ExceptionChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }
   
   @Override
   protected int[] getHeadNodeTypes() {
      return HEAD_NODE_TYPES;
   }
   
   private class ExceptionChecker implements IJavaNodeChecker {
      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)
                  throws Exception {
         // Virtual nodes are skipped, since the cast below assumes a real throw statement.
         if (javaNode.isVirtualNode()) return ICheckerType.FALSE;
         IXThrowStatement throwStatement = (IXThrowStatement)javaNode;
         IXExpression expression = throwStatement.getExpression();
         if (expression == null) return ICheckerType.FALSE;
         // The binding must be checked before the name lookup on the next line, which calls
         // through it.
         if (isNullBinding(expression.resolveTypeBinding())) return ICheckerType.FALSE;
         // The match is on the exact qualified name, so throwing a subclass of
         // NullPointerException is not reported.
         if (expression.resolveTypeBinding().getQualifiedName().equals("java.lang.NullPointerException")) {
            node.setAttribute("ERROR",
                        new JtestError(getPosition(throwStatement.getThrowKeyword()),
                                    getErrorMessage(1)));
            return ICheckerType.TRUE;
         }
         return ICheckerType.FALSE;
      }
   }
}
