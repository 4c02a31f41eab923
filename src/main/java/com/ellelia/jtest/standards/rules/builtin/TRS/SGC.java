/*
 * Reports synchronized statements whose lock expression is a call named getClass with no
 * arguments. Only the name and the argument count are checked. The receiver is never looked at, so
 * getClass() and other.getClass() are both reported. On a match the error is stored on the node
 * under the "ERROR" attribute, for the default single-error display installed in build.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * <pre>
 * Do not synchronize on the Class object returned by getClass()
 * </pre>
 */
public class SGC extends JavaRule
{
  private static final int[] HEAD_NODES = {IXASTNode.SYNCHRONIZED_STATEMENT};
  /**
   * Matched against the invoked method's simple identifier only, with no binding lookup.
   */
  private static final String GET_CLASS_NAME = "getClass";

  public SGC(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new SynchronizedGetClassCallChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  private final class SynchronizedGetClassCallChecker
    implements IJavaNodeChecker
  {
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXSynchronizedStatement synchronizedStatement = (IXSynchronizedStatement) javanode;
      IXExpression synchronizedExpression = synchronizedStatement.getExpression();

      // A statement with no lock expression cannot be a getClass call.
      if (synchronizedExpression == null)
      {
        return FALSE;
      }

      // Locks that are not method invocations, such as synchronized (Foo.class) or a field, are
      // not reported.
      if (!(synchronizedExpression instanceof IXMethodInvocation))
      {
        return FALSE;
      }

      IXMethodInvocation methodInvocation = (IXMethodInvocation) synchronizedExpression;
      IXSimpleName invokedMethodName = methodInvocation.getName();

      String name = invokedMethodName.getIdentifier();
      int args = methodInvocation.arguments().size();
      // Both parts are needed: getClass(x), with one argument, is not a match, and neither is any
      // other zero-argument call.
      if (GET_CLASS_NAME.equals(name) &&
          args == 0)
      {
        // The error is placed on the whole synchronized statement, not just on its lock
        // expression.
        JtestError error = new JtestError(getPosition(synchronizedStatement), getErrorMessage(1));
        node.setAttribute("ERROR", error);
        return TRUE;
      }

      return FALSE;
    }
  }
}
