/*
 * Reports single-line comments that follow code on the same line. build attaches NodeChecker and a
 * default single-error display to each head node. NodeChecker applies a chain of exemptions in
 * order, and only a comment that passes none of them gets a JtestError stored under "ERROR" and a
 * TRUE result.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * TC: flags single-line comments placed on a line that also contains code.
 */
public class TC extends JavaRule {

  // single-line comment nodes
  private static final int[] HEAD_NODE_TYPES = new int[] { -120 };

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  public TC(JtestRuleTemplate template) {
    super(template);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new NodeChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private final class NodeChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
      // Virtual nodes have no real source text, so they are never reported.
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      IXSingleLineComment xSingleLineComment = (IXSingleLineComment) javaNode;

      // should ignore this: //NON-NLS-1
      if (xSingleLineComment.isNonNLSComment()) {
        return ICheckerType.FALSE;
      }

      // Only the line where the comment starts is inspected; a comment with no code on that line
      // passes.
      IXLine xLine = xSingleLineComment.getStartLineNode();
      if (!xLine.hasCode()) {
        return ICheckerType.FALSE;
      }

      // The body is trimmed first so that a body beginning with spaces still matches the prefix. A
      // comment beginning with this prefix is exempt even when it sits on a code line.
      String commentBody = xSingleLineComment.getBody().trim();
      if (commentBody.startsWith("parasoft-")) {
        return ICheckerType.FALSE;
      }

      // Message 1 is placed at the comment itself, not at the code before it.
      node.setAttribute("ERROR", new JtestError(getPosition(xSingleLineComment), getErrorMessage(1)));
      return ICheckerType.TRUE;
    }

  }
}
