/*
 * Reports calls to exec whose explicit receiver has the static type java.lang.Runtime, such as
 * Runtime.getRuntime().exec("ls"). For each method invocation, EXECChecker builds a list holding
 * at most one error, placed on the method name. It stores that list under the ERRORS attribute and
 * returns TRUE, or returns FALSE when the list is empty. build pairs the checker with the default
 * error display.
 */
package com.ellelia.jtest.standards.rules.builtin.PORT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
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

public class EXEC extends JavaRule
{
  private static final String RUNTIME_QUALIFIED_NAME = "java.lang.Runtime";
  private static final String EXEC_METHOD_NAME = "exec";

  public EXEC(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
  {
    headNode.setNodeChecker(new EXECChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  /**
   * Detect calls to Runtime.exec()
   */
  private final class EXECChecker implements IJavaNodeChecker
  {
    @Override
	public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)
        throws Exception
    {
      /* node is a container of errors that can be added. */
      List<JtestError> errors = new ArrayList<JtestError>();
      IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;
      // The cheap name comparison runs first, so type bindings are resolved only for calls named
      // exec.
      if (xMethodInvocation.getName().getIdentifier().equals(EXEC_METHOD_NAME))
      {
        IXExpression receiver = xMethodInvocation.getExpression();
        // A call with no written receiver, such as exec(cmd) calling a method of the enclosing
        // class, returns FALSE here.
        if (receiver == null) return ICheckerType.FALSE;
        IXTypeBinding xTypeBinding = receiver.resolveTypeBinding();
        if (isNullBinding(xTypeBinding)) return ICheckerType.FALSE;
        // The match is an exact qualified-name comparison on the receiver's static type, so only
        // receivers typed as Runtime itself count.
        if (xTypeBinding.getQualifiedName().equals(RUNTIME_QUALIFIED_NAME))
        {
          errors.add(new JtestError(getPosition(xMethodInvocation.getName()), getErrorMessage(1)));
        }
      }
      if (errors.size() > 0)
      {
        /* true and elements within errors container will be added as errors. */
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      /* false means no errors. */
      return ICheckerType.FALSE;
    }
  }

  @Override
protected int[] getHeadNodeTypes()
  {
    // Only method invocations are visited, and a fresh array is returned on each call.
    return new int[] {IXASTNode.METHOD_INVOCATION};
  }
}
