/*
 * NodeChecker filters each method invocation in turn: virtual nodes, unresolved bindings,
 * declaring classes other than System, and names other than setSecurityManager are all rejected.
 * It then compares each argument's static type with SecurityManager and collects JtestErrors in a
 * list. The list is stored under the ERRORS attribute, and TRUE is returned only when it is
 * non-empty. ErrorChecker reads that attribute back and converts it for reporting.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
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

import java.util.ArrayList;
import java.util.List;

/**
 * DSSM
 * Reports System.setSecurityManager invocations with an argument other than
 * a plain java.lang.SecurityManager outside of a main() method.
 */
public class DSSM extends JavaRule {

  private static final int[] NODE_TYPES = { IXASTNode.METHOD_INVOCATION };

  private static final String JAVA_LANG_SECURITY_MANAGER = "java.lang.SecurityManager";
  private static final String JAVA_LANG_SYSTEM = "java.lang.System";
  private static final String SET_SECURITY_MANAGER_METHOD = "setSecurityManager";

  public DSSM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new ErrorChecker());
  }

  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {

      // Virtual nodes are never reported.
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      List<JtestError> errors = new ArrayList<JtestError>();
      IXMethodInvocation methodInvocation = (IXMethodInvocation) javaNode;

      IXMethodBinding methodInvocationBinding = methodInvocation.resolveMethodBinding();
      // Without a resolved method binding the declaring class cannot be verified, so the call is
      // not reported.
      if (XASTNodeUtil.isNullBinding(methodInvocationBinding)) {
        return ICheckerType.FALSE;
      }

      // Matching on the declaring class's qualified name means a setSecurityManager method in any
      // other class is ignored.
      if (!JAVA_LANG_SYSTEM.equals(methodInvocationBinding.getDeclaringClass().getQualifiedName2())) {
        return ICheckerType.FALSE;
      }

      // The name is read from the invocation's syntax, not from the binding.
      if (!SET_SECURITY_MANAGER_METHOD.equals(methodInvocation.getName().getIdentifier())) {
        return ICheckerType.FALSE;
      }

      List<IXExpression> methodArguments = methodInvocation.arguments();
      // Only the static type is compared, by exact name. So System.setSecurityManager(new
      // MyManager()) yields MyManager and is reported, while a variable declared as
      // SecurityManager passes whatever object it holds.
      boolean isDefaultSecurityManager = true;
      if (methodArguments.size() > 0) {
        for (IXExpression arg : methodArguments) {
          IXTypeBinding argumentTypeBinding = arg.resolveTypeBinding();
          // An unresolved argument type abandons the whole check with FALSE, dropping any errors
          // already collected.
          if (XASTNodeUtil.isNullBinding(argumentTypeBinding)) {
            return ICheckerType.FALSE;
          }
          if (!JAVA_LANG_SECURITY_MANAGER.equals(argumentTypeBinding.getQualifiedName2())) {
            // Once false the flag stays false, so every argument after the first mismatch adds an
            // error. System.setSecurityManager takes one parameter, so in practice at most one
            // error results.
            isDefaultSecurityManager = false;
          }
          // The main-method test runs only after a mismatch; a call with no enclosing method
          // declaration counts as outside main and is reported.
          if (!isDefaultSecurityManager && !isInsideMainMethod(methodInvocation.getEnclosingMethod())) {
            // The error is placed on the invoked method's name.
            errors.add(new JtestError(getPosition(methodInvocation.getName()), getErrorMessage(1)));
          }
        }
      }

      if (!errors.isEmpty()) {
        // The key must match the one ErrorChecker reads.
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * True only when the enclosing method exists, its binding resolves and RulesUtil.isMain
     * accepts it; otherwise the call counts as outside main.
     */
    private boolean isInsideMainMethod(IXMethodDeclaration enclosingMethod) {
      if (enclosingMethod != null) {
        IXMethodBinding enclosingMethodBinding = enclosingMethod.resolveBinding();
        if (XASTNodeUtil.isNullBinding(enclosingMethodBinding)) {
          return false;
        }
        return RulesUtil.isMain(enclosingMethodBinding);
      }
      return false;
    }
  }

  private static final class ErrorChecker implements IJavaErrorDisplay {

    public  List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) {
      // The attribute is set only when check returned TRUE with a non-empty list, so this cast
      // receives that list.
      List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
      return toJtestErrorArray(errors);
    }

  }
}
