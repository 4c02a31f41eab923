/*
 * Reports catch clauses whose body only rethrows the caught exception variable. NodeChecker
 * receives each catch clause and filters it step by step. The caught type must resolve and its
 * hierarchy must not contain ThreadDeath. The body must have exactly one statement, which must be
 * a throw, either directly or after unboxBlockStatement strips nested blocks. The thrown
 * expression must be a simple name with the same qualified type as the caught one and the same
 * identifier as the catch parameter. The error goes under "ERROR", positioned at the catch
 * keyword.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.USC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class RTE extends JavaRule {

   private class NodeChecker implements IJavaNodeChecker {

      @Override
      public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) {
         IXCatchClause catchClause = (IXCatchClause)javaNode;
         IXSingleVariableDeclaration catchException = catchClause.getException();
         IXTypeBinding exceptionTypeBinding = catchException.getType().resolveBinding();
         if (isNullBinding(exceptionTypeBinding)) {
            return ICheckerType.FALSE;
         }
         // The hierarchy list feeds the ThreadDeath test below, so a caught type whose class
         // hierarchy contains ThreadDeath is skipped.
         List<IXTypeBinding> hierarchy = exceptionTypeBinding.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
         // Do not check "catch ThreadDeath"
         if (exceptionTypeBinding.isHierarchyContain(hierarchy, JAVA_LANG_THREAD_DEATH)) {
            return ICheckerType.FALSE;
         }
         IXBlock catchBody = catchClause.getBody();
         // Without a body there is nothing to inspect.
         if (catchBody == null) {
            return ICheckerType.FALSE;
         }
         List<IXStatement> statements = catchBody.statements();
         // An empty body, or one with more than one statement such as a log call before the throw,
         // stops here.
         if (statements.size() != 1) {
            return ICheckerType.FALSE;
         }
         IXStatement statement = null;
         // A top-level throw is taken directly. A nested block is reduced to its single throw.
         // Anything else leaves statement null.
         if (statements.get(0).getNodeType() == IXASTNode.THROW_STATEMENT) {
            statement = statements.get(0);
         } else if (statements.get(0).getNodeType() == IXASTNode.BLOCK) {
            statement = unboxBlockStatement(statements.get(0));
         }
         if (statement == null) {
            return ICheckerType.FALSE;
         }
         // The cast holds because statement is either a throw statement or the throw statement
         // returned by unboxBlockStatement.
         IXThrowStatement throwStatement = (IXThrowStatement)statement;
         IXExpression throwStatementExpression = throwStatement.getExpression();
         // Only a simple name passes, which makes the cast to IXSimpleName below hold. Any other
         // thrown expression is not reported.
         if (throwStatementExpression.getNodeType() != IXASTNode.SIMPLE_NAME) {
            return ICheckerType.FALSE;
         }
         // The thrown name's type must resolve for the type comparison below.
         IXTypeBinding throwTypeBinding = throwStatementExpression.resolveTypeBinding();
         if (isNullBinding(throwTypeBinding)) {
            return ICheckerType.FALSE;
         }
         // Example: catch (IOException e) { throw e; } passes this test, while throwing a variable
         // whose type has a different qualified name stops here.
         if (!exceptionTypeBinding.getQualifiedName2().equals(throwTypeBinding.getQualifiedName2())) {
            return ICheckerType.FALSE;
         }
         String catchExceptionIdentifier = catchException.getName().getIdentifier();
         // Only a thrown identifier equal to the catch parameter's is reported; throwing another
         // local of the same type is not.
         if (catchExceptionIdentifier.equals(((IXSimpleName)throwStatementExpression).getIdentifier())) {
            node.setAttribute("ERROR", new JtestError(getPosition(catchClause.getCatchKeyword()),
               getErrorMessage(1, catchExceptionIdentifier)));
            return ICheckerType.TRUE;
         }
         return ICheckerType.FALSE;
      }

      /**
       * Unboxes given statement from {@link IXBlock} block if given statement is a {@link IXBlock} and contains only one
       * {@link IXThrowStatement} statement, otherwise returns 'null' for a block. A statement that is not a block is
       * returned unchanged.
       */
      private IXStatement unboxBlockStatement(IXStatement statement) {
         // A non-block statement falls through to the final return unchanged. Each child of a
         // block therefore maps to itself or, if it is a block, to its own unboxed throw or to
         // null.
         if (statement instanceof IXBlock) {
            IXBlock block = (IXBlock)statement;
            // An empty block unboxes to null, which the nonNull filter in the enclosing call
            // drops.
            if (block.isEmptyBlock()) {
               return null;
            }
            List<IXStatement> blockStatements = block.statements();
            // Example: { {} throw e; } maps to [null, throw e], which filters to one throw that is
            // returned. { log(); throw e; } keeps two statements and returns null. { { throw e; }
            // } recurses and returns the inner throw.
            List<IXStatement> unboxedStatements = blockStatements.stream().map(this::unboxBlockStatement)
               .filter(Objects::nonNull).collect(Collectors.toList());
            if (unboxedStatements.size() == 1) {
              // A single surviving statement that is not a throw, such as a lone method call,
              // gives null.
              if(unboxedStatements.get(0).getNodeType() != IXASTNode.THROW_STATEMENT) {
                return null;
              }
                return unboxedStatements.get(0);
             } else {
                return null; 
             }
         }
         return statement;
      }

   }

   public RTE(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return NODE_TYPES;
   }

   @Override
   protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
      headNode.setNodeChecker(new NodeChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   private static final int[] NODE_TYPES = new int[] {IXASTNode.CATCH_CLAUSE};
   /**
    * Passed to isHierarchyContain together with the caught type's hierarchy list.
    */
   private static final String JAVA_LANG_THREAD_DEATH = "java.lang.ThreadDeath";
}
