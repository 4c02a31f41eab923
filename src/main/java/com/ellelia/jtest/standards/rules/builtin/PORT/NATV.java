/*
 * Flags each method declaration that carries the native modifier. build attaches the checker and
 * the single-error display to the head node. getHeadNodeTypes restricts head nodes to method
 * declarations, which is what makes the checker's cast valid. On a match the checker stores a
 * JtestError under the "ERROR" attribute and returns TRUE; otherwise it returns FALSE.
 */
package com.ellelia.jtest.standards.rules.builtin.PORT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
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
 * PORT-NATV - Do not use native methods.
 * 
 */
public class NATV extends JavaRule {
  
  // method declarations
  private static final int[] HEAD_NODE_TYPES = new int[] {IXASTNode.METHOD_DECLARATION};

  public NATV(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }
  
  private class NodeChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
      // Virtual nodes are skipped before the cast and never report a violation.
      if(javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration)javaNode;
      if(XModifierUtil.isNative(xMethodDeclaration.getModifiers())) {
        IXSimpleName xSimpleName = xMethodDeclaration.getName();
        // The error is placed on the method's name, and message 1 gets the identifier as its
        // argument, so "native int compute();" is reported at and about "compute".
        node.setAttribute("ERROR", 
                    new JtestError(getPosition(xSimpleName),
                                   getErrorMessage(1, xSimpleName.getIdentifier())));
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }
}
