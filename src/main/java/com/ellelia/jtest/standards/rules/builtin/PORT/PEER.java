/*
 * Reports import declarations whose text mentions java.awt.peer. Head nodes are import
 * declarations only, so the checker can cast each node to IXImportDeclaration. build installs the
 * checker and the single-error display. On a match the checker stores a JtestError under "ERROR"
 * and returns TRUE; otherwise it returns FALSE.
 */
package com.ellelia.jtest.standards.rules.builtin.PORT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Rule PORT-PEER - Do not use java.awt.peer interface packages.
 * 
 */
public class PEER extends JavaRule {
  // import declarations
  private static final int[] NODE_TYPES  = new int[] {IXASTNode.IMPORT_DECLARATION};
  /**
   * Matched as a substring of the import text, not as an exact package name.
   */
  private static final String JAVA_AWT_PEER = "java.awt.peer";
    
  public PEER(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }
  
  private class NodeChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      if(javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      IXImportDeclaration importDeclaration = (IXImportDeclaration)javaNode;
      // A null output string counts as no violation instead of failing the check.
      String name = importDeclaration.getOutputString();
      if (name == null) 
        return ICheckerType.FALSE;
      // Because contains is used, single-type and on-demand forms both match, e.g. "import
      // java.awt.peer.ComponentPeer;" and "import java.awt.peer.*;".
      if (name.contains(JAVA_AWT_PEER)) {
        // The error is positioned on the imported name rather than on the whole declaration.
        node.setAttribute("ERROR", 
                    new JtestError(getPosition(importDeclaration.getName()),
                                   getErrorMessage(1)));
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }
}
