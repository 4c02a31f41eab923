/*
 * Reports a compilation unit whose final line does not end in a newline token. build registers the
 * private check method as the node checker and uses a default single-error display. check stores a
 * JtestError under "ERROR" that spans the last line, from column 1 to the end column of its last
 * token.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * TNL: each file must end with a newline character.
 */
public class TNL extends JavaRule {

  public TNL(JtestRuleTemplate template) {
    super(template);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // compilation unit nodes
    return new int[] { IXASTNode.COMPILATION_UNIT };
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    // A method reference serves as the checker, so the check logic lives on the rule itself rather
    // than in a nested class.
    headNode.setNodeChecker(this::check);
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
    IXCompilationUnit xCompilationUnit = (IXCompilationUnit) javaNode;
    IXLine[] xLines = xCompilationUnit.getLineNodes();
    // A unit with no lines has nothing to test and is not reported.
    if (xLines.length == 0) {
      return ICheckerType.FALSE;
    }

    IXLine xLastLine = xLines[xLines.length - 1];
    IXASTNode xLastToken = xLastLine.getLastToken();
    // A last line with no token passes. A file ending in "}" with no line break reports that line
    // from column 1 to the brace's end column.
    if ((xLastToken != null) && !(xLastToken instanceof IXNewLine)) {
      int iStartLine = xLastLine.getStartLine();
      node.setAttribute("ERROR",
          new JtestError(new ErrorPosition(iStartLine, 1, iStartLine, xLastToken.getEndColumn()), getErrorMessage(1)));
      return ICheckerType.TRUE;
    }

    return ICheckerType.FALSE;
  }

}
