/*
 * Reports each call named addResource whose resolved type binding names
 * org.hibernate.cfg.Configuration. The checker writes the JtestError into the matched node's ERROR
 * attribute and returns TRUE. build pairs the checker with the default single-error display.
 * Virtual nodes, names that are declarations, other method names and calls whose type does not
 * resolve all yield FALSE.
 */
package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Reports calls to addResource on a Hibernate Configuration.
 */
public class CAR extends JavaRule {
  private static final int[] NODE_TYPES = new int[] { IXASTNode.METHOD_INVOCATION };

  private static final String ADD_RESOURCE_METHOD = "addResource";
  private static final String ORG_HIBERNATE_CFG_CONFIGURATION = "org.hibernate.cfg.Configuration";

  private final class NodeChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // Virtual nodes are skipped before the cast, so only real invocations are inspected.
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      IXMethodInvocation methodInvocation = (IXMethodInvocation) javaNode;
      // A name marked as a declaration is not treated as a call site.
      boolean isDeclaration = methodInvocation.getName().isDeclaration();
      if (!isDeclaration) {
        String methodName = methodInvocation.getName().getFullyQualifiedName();
        if (ADD_RESOURCE_METHOD.equals(methodName)) {
          IXTypeBinding typeBinding = methodInvocation.resolveTypeBinding();
          // With no resolved type, there is nothing to compare against, so the call is not
          // reported.
          if (XASTNodeUtil.isNullBinding(typeBinding)) {
            return ICheckerType.FALSE;
          }
          String qualifiedName = typeBinding.getQualifiedName2();
          if (ORG_HIBERNATE_CFG_CONFIGURATION.equals(qualifiedName)) {
            // The error is positioned on the method name, not on the whole invocation, and uses
            // message variant 1.
            node.setAttribute(
                "ERROR",
                new JtestError(getPosition(methodInvocation.getName()),
                    getErrorMessage(1)));
            return ICheckerType.TRUE;
          }
        }
      }
      return ICheckerType.FALSE;
    }
  }

  public CAR(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }
}
