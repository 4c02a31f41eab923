package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 * Reports every declaration that RulesUtil.isMain accepts, marking the method name.
 */
public class UMAIN extends JavaRule{

  /**
   * Method declaration nodes
   */
  private static final int[] NODE_TYPES = new int[] {IXASTNode.METHOD_DECLARATION};

  public UMAIN(JtestRuleTemplate ruleTemplate)
  {
    super (ruleTemplate);
  }

  /**
  * Returns specific types of nodes this rule wants to be notified of
  */
  @Override
  protected int[] getHeadNodeTypes()
  {
    return NODE_TYPES;
  }

  /**
  * Build the rule tree. In this case the tree consists of only
  * a node checker.
  * @param headNode the root node of the rule tree
  */
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
  {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  /**
  * A node checker class. It will check all IXMethodDeclaration nodes to see if
  * the method is a main method.
  */
  private class NodeChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)
    {
      // check if a virtual node
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      // check if we have access to a method binding
      IXMethodDeclaration method = (IXMethodDeclaration) javaNode;
      IXMethodBinding methodBinding = method.resolveBinding();
      // A declaration whose binding does not resolve is never reported, since isMain needs the
      // binding.
      if (XASTNodeUtil.isNullBinding(methodBinding)) {
        return ICheckerType.FALSE;
      }

      // check if the method declaration is main
      if (RulesUtil.isMain(methodBinding)) {
        // The marker is placed on the method name, not on the whole declaration.
        node.setAttribute("ERROR",
                          new JtestError(getPosition(method.getName()),
                                         getErrorMessage(1)));

        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }
}
