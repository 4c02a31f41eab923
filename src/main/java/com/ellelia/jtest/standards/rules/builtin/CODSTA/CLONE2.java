/*
 * Flags a clone method declared in a type that does not implement Cloneable. The checker runs on
 * each method declaration. It ignores virtual nodes, unresolved methods and methods that
 * CODSTARulesUtils does not identify as clone. For the rest, it resolves the enclosing type and
 * asks the same utility whether that type implements Cloneable. A negative answer stores an error
 * on the method name under ERRORS.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.CODSTA.util.CODSTARulesUtils;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class CLONE2 extends JavaRule {

  private static final int[] _NODE_TYPES = new int[] { IXASTNode.METHOD_DECLARATION };

  @Override
  protected int[] getHeadNodeTypes() {
    return _NODE_TYPES;
  }

  public CLONE2(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      final List<JtestError> errors = new ArrayList<JtestError>();
      final IXMethodDeclaration methodDeclaration = (IXMethodDeclaration) javaNode;
      final IXMethodBinding methodBinding = methodDeclaration.resolveBinding();
      if (XASTNodeUtil.isNullBinding(methodBinding)) {
        return ICheckerType.FALSE;
      }

      // The type check below runs only for methods that the utility identifies as clone, so other
      // methods in the same class are never reported.
      if (!CODSTARulesUtils.isCloneMethod(methodBinding)) {
        return ICheckerType.FALSE;
      }

      final IXAbstractTypeDeclaration enclosingType = methodDeclaration.getEnclosingType2();
      final IXTypeBinding enclosingTypeBinding = enclosingType.resolveBinding();
      // For example, a clone method in class Foo, where Foo declares no Cloneable, gives one error
      // at the name clone.
      if (!CODSTARulesUtils.isImplementingCloneable(enclosingTypeBinding)) {
        errors.add(new JtestError(getPosition(methodDeclaration.getName()), getErrorMessage(1)));
      }

      // The list holds at most one error, because only one check can add to it.
      if (!errors.isEmpty()) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
  }
}
