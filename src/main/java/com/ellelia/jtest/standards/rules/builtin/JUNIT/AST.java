/*
 * Flags JUnit assertion calls that run on another thread, where a failure would not fail the test.
 * The rule visits every method invocation. AssertChecker reports a call when it is a JUnit assert
 * and some enclosing type, anonymous class or lambda resolves to Runnable or a Runnable subtype.
 * It skips the call when its nearest enclosing try has catch clauses that all store the caught
 * exception in a field. AssertError then reports the error at the invoked method's name.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

public final class AST extends JavaRule {

  private final static class AssertChecker implements IJavaNodeChecker {

    // type declaration, anonymous class declaration, lambda expression
    private final int[] TYPES = { IXASTNode.TYPE_DECLARATION,
        IXASTNode.ANONYMOUS_CLASS_DECLARATION,
        IXASTNode.LAMBDA_EXPRESSION,
    };

    /**
     * Only reports when all three conditions hold: the call is a JUnit assert, it is on a Runnable
     * path, and it is not propagated. Any other invocation yields FALSE.
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation methInv = (IXMethodInvocation) javanode;

      if (JUnitUtil.isJUnitAssertMethod(methInv) && isInSeparateThread(methInv)) {
        if (isPropagatedOut(methInv)) {
          return ICheckerType.FALSE;
        }
        else {
          return ICheckerType.TRUE;
        }
      }
      else {
        return ICheckerType.FALSE;
      }
    }

    /**
     * Climbs through each enclosing type, anonymous class or lambda, innermost first. An assertion
     * in a plain lambda nested inside a Runnable anonymous class is still caught by an outer step.
     */
    private boolean isInSeparateThread(final IXMethodInvocation methInv) {
      IXASTNode tdecl = methInv.getEnclosingNode(this.TYPES);
      while (tdecl != null) {
        IXTypeBinding tbind = null;

        // An anonymous class has no declaration binding of its own here, so its type is taken from
        // the name of the type it instantiates.
        if (tdecl.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION) {
          IXAnonymousClassDeclaration aDecl = (IXAnonymousClassDeclaration) tdecl;
          IXSimpleName sn = aDecl.getTypeName();
          tbind = sn.resolveTypeBinding();
        }
        else if (tdecl.getNodeType() == IXASTNode.TYPE_DECLARATION) {
          tbind = ((IXTypeDeclaration) tdecl).resolveBinding();
        }
        else if (tdecl.getNodeType() == IXASTNode.LAMBDA_EXPRESSION) {
          // A lambda's type binding is its target functional interface. For example, a lambda
          // passed to a Thread constructor resolves to Runnable.
          tbind = ((IXLambdaExpression) tdecl).resolveTypeBinding();
        }
        // An unresolved binding skips the Runnable test at this level, but the climb continues
        // outward.
        if (!AST.isNullBinding(tbind)) {
          if ("java.lang.Runnable".equals(tbind.getQualifiedName())) {
            return true;
          }

          // Catches types that implement Runnable indirectly, such as a subinterface or an
          // implementing class.
          final List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.INTERFACE, false, true);
          if (tbind.isHierarchyContain(hier, "java.lang.Runnable")) { //$NON-NLS-1$
            return true;
          }
        }
        tdecl = tdecl.getEnclosingNode(this.TYPES);
      }
      return false;
    }

    /**
     * Checks only the nearest enclosing try. A try with no catch clauses, such as try/finally,
     * counts as not propagated.
     */
    private static boolean isPropagatedOut(final IXMethodInvocation methInv) {
      final IXTryStatement tryStmt = methInv.getEnclosingNode(IXASTNode.TRY_STATEMENT);
      if (tryStmt != null) {
        final List<IXCatchClause> catchCls = tryStmt.catchClauses();
        for (int i = 0, size = catchCls.size(); i < size; i++) {
          final IXCatchClause catchCl = catchCls.get(i);
          final IXSingleVariableDeclaration svd = catchCl.getException();
          final IXBinding exceptionBind = svd.resolveBinding();

          // If any catch parameter's type cannot be resolved, the whole try is treated as not
          // propagating.
          if (AST.isNullBinding(exceptionBind)) {
            return false;
          }

          final IXBlock body = catchCl.getBody();
          // Searches the catch body for assignments. One field assignment from the caught
          // variable, for example this.error = e, is enough for this clause.
          final List stmts = body.findNodes(new int[]{ IXASTNode.ASSIGNMENT });
          boolean isPropagated = false;
          for (int j = 0, size2 = stmts.size(); j < size2; ++j) {
            final IXAssignment assign = (IXAssignment) stmts.get(j);
            final IXExpression rhs = RulesUtil.findExpression(assign.getRightHandSide());
            final IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());

            if (isLhsFieldAssign(lhs) && isRhsAssignedSameAsCatched(rhs, exceptionBind)) {
              isPropagated = true;
              break;
            }
          }

          // A single catch clause that does not store its exception is enough to treat the
          // assertion as unprotected.
          if (!isPropagated) {
            return false;
          }
        }

        if (tryStmt.catchClauses().size() != 0) {
          return true;
        }
      }
      return false;
    }

    /**
     * Compares resolved bindings rather than text, so a different variable with the same name does
     * not match.
     */
    private static boolean isRhsAssignedSameAsCatched(IXExpression rhs, IXBinding exceptionBind) {
      return rhs instanceof IXName &&
          !AST.isNullBinding(((IXName) rhs).resolveBinding()) &&
          ((IXName) rhs).resolveBinding().equals(exceptionBind);
    }

    /**
     * The left side must be a simple or qualified name that resolves to a field. A local variable
     * fails the isField check.
     */
    private static boolean isLhsFieldAssign(IXExpression lhs) {
      return lhs instanceof IXName &&
          !AST.isNullBinding(((IXName) lhs).resolveBinding()) &&
          ((IXName) lhs).resolveBinding().getKind() == IXBinding.VARIABLE &&
          ((IXVariableBinding) ((IXName) lhs).resolveBinding()).isField();
    }

  }

  /**
   * The checker receives only method invocation nodes, which is why check casts without testing.
   */
  private static final int[] HEAD_NODES = { IXASTNode.METHOD_INVOCATION };

  public AST( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected void build( Node headNode ) {
    headNode.setNodeChecker( new AssertChecker() );
    headNode.setErrorDisplay( new AssertError() );
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * The first matched node is the flagged invocation. Message index 1 gets the assert method's
   * identifier, for example assertEquals.
   */
  private final class AssertError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
      IXMethodInvocation methInv = (IXMethodInvocation) javanodes.get( 0 );
      String name = methInv.getName().getIdentifier();

      JtestError err = new JtestError( getPosition( methInv.getName() ), getErrorMessage( 1, name ) );

      return AST.toJtestErrorArray( err );
    }

  }
}
