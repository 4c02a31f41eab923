/*
 * Flags synchronized statements whose lock is a string: either a string literal written in place,
 * or a name bound to a variable whose constant value is a String. The checker only answers TRUE or
 * FALSE for each synchronized statement chosen by getHeadNodeTypes. The error display installed in
 * build then builds the report from the statement itself, placing it on the lock expression.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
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
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

/**
 * Do not perform synchronization operations on addressable string constants.
 */
public class SCS extends JavaRule
{
  public SCS(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new SynchronizeChecker());
    // Unlike the sibling rules, the checker stores no error on the node, so this display must
    // build the error from the statement.
    head_node.setErrorDisplay(new SynchronizeError());
  }

  protected int[] getHeadNodeTypes()
  {
    return new int[]{IXASTNode.SYNCHRONIZED_STATEMENT};
  }

  private static final class SynchronizeChecker
    implements IJavaNodeChecker
  {
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXSynchronizedStatement syncStmt = (IXSynchronizedStatement) javanode;
      // When findExpression yields null there is nothing to inspect, and the statement is not
      // reported.
      IXExpression expr = RulesUtil.findExpression(syncStmt.getExpression());
      if (expr == null)
        return ICheckerType.FALSE;

      // For example, synchronized ("lock") is reported right away, with no binding lookup needed.
      if (expr.getNodeType() == IXASTNode.STRING_LITERAL)
      {
        //synchronized on a String literal is an error
        return ICheckerType.TRUE;
      }
      else if (expr instanceof IXName)
      {
        IXName name = (IXName) expr;
        IXBinding bind = name.resolveBinding();
        // The cast below relies on this kind check. Only variable bindings are treated as
        // variable bindings.
        if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE)
        {
          //synchronized on a String constant is an error
          IXVariableBinding vbind = (IXVariableBinding) bind;
          // Only a constant value that is a String counts; a null or non-String constant falls
          // through to FALSE.
          Object constValue = vbind.getConstantValue();
          if (constValue instanceof String)
            return ICheckerType.TRUE;
        }
      }

      return ICheckerType.FALSE;
    }
  }

  private final class SynchronizeError
    implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
      throws Exception
    {
      // Only the first node is used, so the framework must pass at least one synchronized
      // statement.
      IXSynchronizedStatement syncStmt = (IXSynchronizedStatement) javanodes.get(0);
      JtestError err = new JtestError(getPosition(syncStmt.getExpression()), getErrorMessage(1));
      // The single error is wrapped into the list form that getErrors must return.
      return SCS.toJtestErrorArray(err);
    }
  }
}
