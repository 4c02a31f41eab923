/*
 * Reports toString() called directly on a newly created numeric wrapper object, as in new
 * Integer(23).toString(). build installs a NodeChecker on every method invocation and a
 * single-error display. The checker filters by the resolved method name, then by a receiver that
 * is an instance creation, then by the created type's name. It stores one JtestError at the
 * created type's position under the "ERROR" attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Arrays;
import java.util.List;

public class AUTP extends JavaRule {

  // -------------------------------------------------------------------------
  // ---------------------------- PRIVATE STUUF ------------------------------
  // -------------------------------------------------------------------------

  private static final int[] _NODE_TYPES = new int[] {
    IXASTNode.METHOD_INVOCATION
  };

  private static final String _TO_STRING = "toString"; //$NON-NLS-1$

  /**
   * Simple type names matched against the created type's binding name. Character and Boolean are
   * not listed, so new Boolean(true).toString() is not reported.
   */
  private static final List<String> PRIMITIVE_TYPES = Arrays.asList("Integer", "Double", "Byte", "Float", "Long", "Short"); //$NON-NLS-1$

  private final class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {

      IXMethodInvocation methodInvocation = (IXMethodInvocation) javaNode;
      // An unresolved method binding makes the invocation unreportable, so it returns FALSE rather
      // than guessing.
      IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
      if (isNullBinding(methodBinding)) {
        return ICheckerType.FALSE;
      }
      // Only the method name is compared, so an invocation of any method named toString passes
      // this test whatever its parameters.
      if (!_TO_STRING.equals(methodBinding.getName())) {
        // Make sure that toString is being called
        return ICheckerType.FALSE;
      }
      IXExpression expression = methodInvocation.getExpression();
      // An unqualified call such as toString() inside a class has no receiver expression and is
      // skipped here.
      if (expression == null) {
        // This call might not be on an expression
        return ICheckerType.FALSE;
      }
      // Only a receiver that is itself an instance creation is checked. A variable
      // holding a wrapper is never reported.
      if (expression.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
        IXClassInstanceCreation classInstanceCreation = (IXClassInstanceCreation) expression;
        IXType instanceCreationType = classInstanceCreation.getType();
        // Without a type node there is nothing to resolve or to position the error on.
        if (instanceCreationType == null) {
          return ICheckerType.FALSE;
        }
        IXTypeBinding typeBinding = instanceCreationType.resolveBinding();
        if (!isNullBinding(typeBinding)) {
          if (PRIMITIVE_TYPES.contains(typeBinding.getName())) {
            // new Integer(23).toString();//BAD
            // Integer.toString(23);//GOOD
            node.setAttribute("ERROR", new JtestError(getPosition(instanceCreationType), getErrorMessage(1)));
            return ICheckerType.TRUE;
          }
        }
      }
      return ICheckerType.FALSE;

    }
  };

  // -------------------------------------------------------------------------
  // ----------------------------- PUBLIC STUUF ------------------------------
  // -------------------------------------------------------------------------

  public AUTP(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return _NODE_TYPES;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

}
