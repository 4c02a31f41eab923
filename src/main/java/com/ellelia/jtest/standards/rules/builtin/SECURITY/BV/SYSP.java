/*
 * Reports calls to System.getProperty, setProperty, getProperties and setProperties.
 * getHeadNodeTypes makes method invocations the head nodes, and build installs PropertyAccessError
 * as the display that turns each one into an error or null. Each invocation is resolved, and
 * anything not declared on java.lang.System or not named one of the four is dropped.
 * Single-property calls use message 1 with the property name when the first argument evaluates to
 * a string and message 2 without it otherwise. The two whole-set calls use message 3.
 * Messages.Accessing or Messages.Setting fills the first slot for get or set.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class SYSP extends LicensedJavaRule {
  public SYSP(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setErrorDisplay(new PropertyAccessError());
  }

  private final class PropertyAccessError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(
      final List<IXASTNode> javanodes,
      final Node<IXASTNode, IXCompilationUnit> node)
    {
      // Only the first node is examined: the head invocation.
      final IXMethodInvocation methInv = (IXMethodInvocation)javanodes.get(0);
      final IXMethodBinding mbind = methInv.resolveMethodBinding();
      if(isNullBinding(mbind)) return null;
      final IXTypeBinding declType = mbind.getDeclaringClass();
      // The qualified name is compared, so a type named System in another package does not match.
      if(!IJavaCommonTypeNames.JAVA_LANG_SYSTEM.equals(declType.getQualifiedName())) return null;
      final String name = mbind.getName();
      JtestError err = null;
      if("getProperty".equals(name) || "setProperty".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
        String firstArg = null;
        if("getProperty".equals(name)) { //$NON-NLS-1$
          firstArg = Messages.Accessing;
        } else {
          firstArg = Messages.Setting;
        }
        // Both System.getProperty and System.setProperty take the key first, so argument 0 is the
        // property name.
        final IXExpression arg = methInv.arguments().get(0);
        Object accessedProp = null;
        try {
          // A literal or constant expression yields the name; a value known only at run time may
          // yield null or NullObject, or throw.
          accessedProp = ExprEvaluateUtil.evaluateString(arg);
        } catch(final Exception e) {
          // value can't be evaluated; reported without the property name
        }
        // Null, NullObject and a failed evaluation all fall back to message 2; otherwise the
        // result is cast to String for message 1.
        if(accessedProp == null || accessedProp instanceof NullObject) {
          err = new JtestError(getPosition(methInv.getName()), getErrorMessage(2, firstArg));
        } else {
          err = new JtestError(getPosition(methInv.getName()), getErrorMessage(1, firstArg, (String)accessedProp));
        }
      } else if("getProperties".equals(name) || "setProperties".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$ 
        String firstArg = null;
        if("getProperties".equals(name)) { //$NON-NLS-1$
          firstArg = Messages.Accessing;
        } else {
          firstArg = Messages.Setting;
        }
        err = new JtestError(getPosition(methInv.getName()), getErrorMessage(3, firstArg));
      } else {
        // Other System methods, such as getenv, produce no error.
        return null;
      }
      // Wraps the single error; the null returns above mean the invocation is not reported.
      return toJtestErrorArray(err);
    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[]{IXASTNode.METHOD_INVOCATION};
  }
}
