package com.ellelia.jtest.standards.dupcode;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.xtest.common.api.SourceRange;

/**
 * Conversion between DupCode Java line/col to SourceRange. Note different column index convention.
 */
public class JtestSourceRange extends SourceRange {

  public JtestSourceRange(IXASTNode node) {
    this(node.getStartLine(), node.getStartColumn(), node.getEndLine(), node.getEndColumn());
  }

  public JtestSourceRange(int startLine, int startLineOffset, int endLine, int endLineOffset) {
    // SourceRange offsets are one lower than the parser's columns. For example, node columns 5..12
    // become offsets 4..11, and line numbers stay the same.
    super(startLine, startLineOffset - 1, endLine, endLineOffset - 1);
  }
}
