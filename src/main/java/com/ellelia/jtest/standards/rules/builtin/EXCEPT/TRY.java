/*
 * Reports try statements found inside loop nodes (the types in IXNodeType.LOOPS) that either have
 * no catch clause or have a catch body containing a break, return or throw statement. NodeChecker
 * gathers the errors into a list under the node attribute "ERRORS", each using message 1 at the
 * try keyword. ErrorChecker returns that list for display.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class TRY extends JavaRule {

   private static final int[] NODE_TYPES = IXNodeType.LOOPS;

   public TRY(JtestRuleTemplate ruleTemplate){
      super(ruleTemplate);
   }

   @Override
   protected int[] getHeadNodeTypes(){
      return NODE_TYPES;
   }

   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> headNode){
      headNode.setNodeChecker(new NodeChecker());
      headNode.setErrorDisplay(new ErrorChecker());
   }

   private class NodeChecker implements IJavaNodeChecker {

      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
         if (javaNode.isVirtualNode()) {
            return ICheckerType.FALSE;
         }
         @SuppressWarnings("unchecked")
         List<JtestError> errors = new ArrayList();
         // Loops without any try statement pass at once.
         List<IXTryStatement> tryStatements = javaNode.findNodes(new int[]{IXASTNode.TRY_STATEMENT});
         if(tryStatements.isEmpty()){
            return ICheckerType.FALSE;
         }
         for (IXTryStatement tryStatement : tryStatements) {
            List<IXCatchClause> catchClauses = tryStatement.catchClauses();
            // A try with only a finally block has no catch clauses and is reported here.
            if (catchClauses.size() == 0) {
               errors.add(new JtestError(getPosition(tryStatement.getTryKeyword()), getErrorMessage(1)));
            }
            // Each offending catch clause adds its own error, so one try with two such clauses
            // yields two errors at the same position.
            for (IXCatchClause catchClause : catchClauses) {
               // Any break, return or throw in the catch body counts, e.g. catch (IOException e) {
               // return; }.
               List<IXASTNode> forbiddenStatements = catchClause.getBody().findNodes(new int[]{
                           IXASTNode.BREAK_STATEMENT, IXASTNode.RETURN_STATEMENT, IXASTNode.THROW_STATEMENT});
               if (!forbiddenStatements.isEmpty()) {
                  errors.add(new JtestError(getPosition(tryStatement.getTryKeyword()), getErrorMessage(1)));
               }
            }
         }
         // A loop whose try statements all pass adds no errors and is not reported.
         if (!errors.isEmpty()) {
            node.setAttribute("ERRORS", errors);
            return ICheckerType.TRUE;
         }
         return ICheckerType.FALSE;
      }

   }

   private static final class ErrorChecker implements IJavaErrorDisplay {
      
      @SuppressWarnings("unchecked")
      public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) {
         // The cast relies on NodeChecker having stored the list, which it does for every TRUE
         // result.
         List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
         return toJtestErrorArray(errors);
      }
   }
}
