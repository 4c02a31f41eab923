/*
 * Reports calls to System.getenv, naming the requested variable in the message when its argument
 * can be evaluated to a string. No node checker is installed, so all the logic lives in
 * GetenvError. It returns null to report nothing for a node, and otherwise one error placed on the
 * method name. The IGNORE_1_5 option is read into _bIgnore_1_5_Obj in build, so build must run
 * before any getErrors call. When the option is set, it suppresses the rule for source levels 5
 * and above.
 */
package com.ellelia.jtest.standards.rules.builtin.PORT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class ENV extends AbstractParameterizedRule
{
  private static final int[] METH_INVS = {
    IXASTNode.METHOD_INVOCATION,
  };

  public ENV(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
protected void build(Node headNode)
  {
    headNode.setErrorDisplay(new GetenvError());

    _bIgnore_1_5_Obj = getBooleanStoreValue(IGNORE_1_5);
  }

  @Override
protected int[] getHeadNodeTypes()
  {
    return METH_INVS;
  }

  private final class GetenvError implements IJavaErrorDisplay
  {
    // constants
    private static final double JDK_15 = 1.5;
    private static final String GETENV = "getenv";

    @Override
	public List<IJtestError> getErrors(
      List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
    {
      // We know that this node will be a method call.
      IXMethodInvocation methInv = (IXMethodInvocation) (javanodes.get(0));

      if (_bIgnore_1_5_Obj)
      {
        // With the option on, code at Java 5 or later returns null here before the binding is even
        // resolved.
        if (StandardsUtil.isJavaSourceLevelGreaterOrEqualThan(methInv, 5))
        {
          // User has asked to ignore this on 1.5 and above.  Nothing more to check.
          return null;
        }
      }

      IXMethodBinding mbind = methInv.resolveMethodBinding();
      if (isNullBinding(mbind)) return null;
      IXTypeBinding tbind = mbind.getDeclaringClass();

      // Both the method name and the declaring class must match, so a getenv method on any other
      // class is ignored.
      if (!GETENV.equals(mbind.getName())) return null;
      if (!JAVA_LANG_SYSTEM.equals(tbind.getQualifiedName())) return null;

      // Stays null when there is not exactly one argument, as for the no-argument getenv(), or
      // when evaluation throws. Both cases lead to message 2.
      Object arg = null;
      List<IXExpression> args = methInv.arguments();
      if (args.size() == 1)
      {
        IXExpression argExpr = args.get(0);
        try
        {
          arg = ExprEvaluateUtil.evaluateString(argExpr);
        }
        catch (Exception e)
        {
          // just fall through
        }
      }
      JtestError err = null;
      if ( (arg == null) || (arg instanceof NullObject))
      {
        // Message 2 carries no variable name because none could be determined.
        err = new JtestError(getPosition(methInv.getName()), getErrorMessage(2));
      }
      else
      {
        // Example: System.getenv("HOME") evaluates to HOME and gives message 1 with that name.
        err = new JtestError(getPosition(methInv.getName()), getErrorMessage(1, (String)arg));
      }
      return toJtestErrorArray(err);
    }
  }

  private static final String JAVA_LANG_SYSTEM = IJavaCommonTypeNames.JAVA_LANG_SYSTEM;

  public static final String IGNORE_1_5 = "IGNORE_1_5";
  public static final boolean IGNORE_1_5_DEFAULT = false;

  /**
   * Set only in build, from the IGNORE_1_5 store value.
   */
  private boolean _bIgnore_1_5_Obj = false;
}
