/*
 * The framework passes each node whose type is listed in _NODE_TYPES to NodeChecker. NodeChecker
 * looks only at the immediate parent's node type. Outside for and while parents, it stores a
 * single error under "ERROR", located at the semicolon.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.USC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Reports empty statements, except those whose direct parent node is a for or while statement.
 */
public class AES extends JavaRule {

   private class NodeChecker implements IJavaNodeChecker {

      @Override
      public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) {
         // The cast holds because _NODE_TYPES lists only empty statements. Adding a type there
         // needs a type test here.
         IXEmptyStatement emptyStatement = (IXEmptyStatement)javaNode;
         // Only the direct parent counts. In for (;;); and while (x); the empty body is allowed,
         // but if (x); is reported, and so is an empty statement inside a block, even a loop body
         // such as while (x) { ; }.
         IXASTNode parentOfEmptyStatement = emptyStatement.getParent(); 
         if (parentOfEmptyStatement.getNodeType() != IXASTNode.FOR_STATEMENT
            && parentOfEmptyStatement.getNodeType() != IXASTNode.WHILE_STATEMENT) {
            node.setAttribute("ERROR", 
               new JtestError(getPosition(emptyStatement.getSemiColon()), getErrorMessage(1)));
            return ICheckerType.TRUE;
         }
         return ICheckerType.FALSE;
      }
   }

   public AES(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return _NODE_TYPES;
   }

   @Override
   protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
      headNode.setNodeChecker(new NodeChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   /**
    * This array decides which nodes reach NodeChecker.check.
    */
   private static final int[] _NODE_TYPES = new int[] {IXASTNode.EMPTY_STATEMENT};
}
