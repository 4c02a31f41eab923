/*
 * Reports a no-argument finalize() method that has a body and overrides a non-abstract method,
 * when its body contains no argument-less super.finalize() call. check runs a chain of early FALSE
 * returns: virtual nodes, constructors, other names, methods with parameters, bodiless methods,
 * unresolved bindings, non-overrides and abstract overridden methods. Only then does it search the
 * body. A miss stores one JtestError, positioned at the method name, under "ERROR" for the
 * single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class FCF extends JavaRule {
  // -------------------------------------------------------------------------
  // --------------------------- PRIVATE STUFF -------------------------------
  // -------------------------------------------------------------------------

  private final class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
      // The cast relies on METHOD_DECLARATION being the only head node type.
      IXMethodDeclaration ixMethodDeclaration = (IXMethodDeclaration) javaNode;

      if (javaNode.isVirtualNode()) {
        // Ignore any virtual nodes
        return ICheckerType.FALSE;
      }

      if (ixMethodDeclaration.isConstructor()) {
        // This is not interesting for our check : method must be a method
        return ICheckerType.FALSE;
      }

      // Skip finalize() with an argument list
      // Also skip declarations without a body
      IXSimpleName ixSimpleName = ixMethodDeclaration.getName();
      // Only the exact identifier "finalize" continues. Overloads with parameters are dropped by
      // the next test.
      if (!ixSimpleName.getIdentifier().equals(FINALIZE_METHOD_NAME)) {
        return ICheckerType.FALSE;
      }
      if (ixMethodDeclaration.parameters().size() > 0) {
        return ICheckerType.FALSE;
      }
      // A declaration without a body, such as an abstract or native method, has nowhere to call
      // super.finalize() and is not reported.
      if (ixMethodDeclaration.getBody() == null) {
        return ICheckerType.FALSE;
      }

      IXMethodBinding ixMethodBinding = ixMethodDeclaration.resolveBinding();
      if (isNullBinding(ixMethodBinding)) {
        return ICheckerType.FALSE;
      }

      // A finalize() that overrides nothing has no superclass version to call, so it is not
      // reported.
      if (!ixMethodBinding.isOverridden()) {
        // Not an override : not interesting for out check
        return ICheckerType.FALSE;
      }

      IXMethodBinding ixSuperMethodBinding = ixMethodBinding.getOverriddenMethodBinding(true, true);
      // When the overridden finalize is abstract, there is no inherited body to call, so omitting
      // super.finalize() is not reported.
      if (XModifierUtil.isAbstract(ixSuperMethodBinding.getModifiers())) {
        // Override of an abstract superclass method : not interesting
        return ICheckerType.FALSE;
      }

      // get all SuperMethodInvocation to see if there is one to finalize and parameters
      List<IXSuperMethodInvocation> ixMethodInvocationList = ixMethodDeclaration.getBody().findNodes(
                                                                                                     new int[] {IXASTNode.SUPER_METHOD_INVOCATION});
      // A matching call anywhere in the body counts, in any position. Only calls named finalize
      // with zero arguments match, so super.finalize(x) would not satisfy the rule.
      boolean callsSuperFinalizeMethod = ixMethodInvocationList.stream()
          .filter(inv -> inv.getName().getIdentifier().equals(FINALIZE_METHOD_NAME))
          .anyMatch(inv -> inv.methodArguments().size() == 0);

      if (callsSuperFinalizeMethod) {
        // super.finalize is called, everything looks OK
        return ICheckerType.FALSE;
      } else {
        // The error is positioned at the method's name and uses message 1, with the identifier as
        // its argument.
        node.setAttribute("ERROR", new JtestError(getPosition(ixSimpleName), getErrorMessage(1, ixSimpleName.getIdentifier())));
        return ICheckerType.TRUE;
      }

    }

  };

  /**
   * The only head node type, so check receives only method declarations.
   */
  private static final int[] HEAD_NODE_TYPES = new int[] {
    IXASTNode.METHOD_DECLARATION
  };

  /**
   * Compared both with the declared method name and with the names of super method invocations in
   * the body.
   */
  private static final String FINALIZE_METHOD_NAME = "finalize";

  // -------------------------------------------------------------------------
  // -------------------------- PUBLIC METHODS -------------------------------
  // -------------------------------------------------------------------------

  public FCF(JtestRuleTemplate rt) {
    super(rt);
  }

  // -------------------------------------------------------------------------
  // --------------------------- PROTECTED METHODS ---------------------------
  // -------------------------------------------------------------------------

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {

    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());

  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

}
