/*
 * Flags every method declaration whose resolved binding carries the synchronized modifier. build
 * attaches a checker and a single-error display to the head node, which is limited to method
 * declarations. The checker skips virtual nodes and unresolved bindings. For a match it stores one
 * JtestError under "ERROR" and returns TRUE; in every other case it returns FALSE.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Reports methods declared as synchronized.
 *
 */
public class NSM extends JavaRule {

  private static final int[] NODE_TYPES = new int[] { IXASTNode.METHOD_DECLARATION };

  public NSM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new NodeChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private class NodeChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // Virtual nodes are rejected before the cast to a method declaration, so only real source
      // declarations reach the binding lookup.
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      IXMethodDeclaration method = (IXMethodDeclaration)javaNode;
      IXMethodBinding mbinding = method.resolveBinding();
      if (XASTNodeUtil.isNullBinding(mbinding)) {
        return ICheckerType.FALSE;
      }

      // The modifiers come from the resolved binding rather than the source text, which is why an
      // unresolved binding has to be rejected first.
      int m_mod = mbinding.getModifiers();
      if (XModifierUtil.isSynchronized(m_mod)) {
        // The error sits on the method's name, and message slot 1 is filled with the binding's
        // name.
        node.setAttribute("ERROR",
                          new JtestError(getPosition(method.getName()), 
                                         getErrorMessage(1, mbinding.getName())));
        return ICheckerType.TRUE;
      }
      
      return ICheckerType.FALSE;
    }
  }
}
