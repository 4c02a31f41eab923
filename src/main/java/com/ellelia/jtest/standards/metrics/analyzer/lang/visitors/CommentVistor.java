package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;

import java.util.HashSet;
import java.util.Set;

/**
 * Visitor used for computing the number of comment lines in AST nodes.
 * 
 * @see XASTVisitor
 *
 */
public class CommentVistor extends XASTVisitor {
  /**
   * Root node the count is taken for; each type declaration reached is compared with it by
   * equals().
   */
  private final IXASTNode _mainNode;
  private final boolean _bCountAll;
  /**
   * Holds distinct line numbers. Because it is a set, a line covered by two comments is counted
   * once, for example a block comment ending on a line that also holds a single-line comment.
   */
  private Set<Integer> _lines = new HashSet<>();

  private IStatistics _statistics;

  /**
   * Create visitor.
   * <p>
   * <code>mainNode</code> is root node e.g. ClassDeclaration.
   * <p>
   * <code>bCountAll</code> is flag for applying rules for counting lines of inner classes.
   * 
   * @param node - root node for visitor starting point.
   * @param bCountAll - flag for applying rules for counting lines of inner classes.
   * @param statistics - {@link IStatistics} object for statistics creation purpose.
   */
  public CommentVistor(final IXASTNode node,
                       final boolean bCountAll,
                       final IStatistics statistics) {
    _mainNode = node;
    _bCountAll = bCountAll;
    _statistics = statistics;
  }

  /**
   * Returns number of comment lines, depending on constructor parameters.
   * <p>
   * <code>bCountAll</code> is flag for applying rules for counting lines of inner classes.
   * 
   * @return Metric value
   */
  public int getNumberOfCommentLines() {
    // Without a statistics object the line list is not logged, and the returned count is the same
    // either way.
    if(_statistics != null) {
      final StringBuilder sb = new StringBuilder();
      // Lines are listed in HashSet iteration order, not sorted.
      for(final int line : _lines) {
        sb.append(line).append(System.lineSeparator());
      }

      _statistics.add(new StringBuilder()
          .append("METRIC: lines: ")
          .append(System.lineSeparator())
          .append(sb)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC: current METRIC value: ")
          .append(_lines.size())
          .toString());
    }
    // Example: a Javadoc on lines 3 to 5 plus a single-line comment on line 5 gives 3.
    return _lines.size();
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXJavadoc node) {
    return countLines(node.getStartLine(), node.getEndLine());
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXCStyleComment node) {
    return countLines(node.getStartLine(), node.getEndLine());
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXSingleLineComment node) {
    return countLines(node.getStartLine(), node.getEndLine());
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXTypeDeclaration node) {
    // Unless everything is counted, any type declaration other than the root returns false.
    // Comments inside nested types are then left out of the root's count.
    if(!_bCountAll && !_mainNode.equals(node)) {
      return false;
    }
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXAnnotationTypeDeclaration node) {
    if(!_bCountAll && !_mainNode.equals(node)) {
      return false;
    }
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXEnumDeclaration node) {
    if(!_bCountAll && !_mainNode.equals(node)) {
      return false;
    }
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXRecordDeclaration node) {
    if(!_bCountAll && !_mainNode.equals(node)) {
      return false;
    }
    return true;
  }

  /**
   * Records every line from start to end line as a comment line.
   * <p>
   * @param startLine comment start line
   * @param endLine comment end line
   * @return Always <code>false</code> in order not to process comment sub-nodes.
   */
  protected boolean countLines(final int startLine, final int endLine) {
    // The range is inclusive. If endLine is below startLine, nothing is recorded.
    for(int i = startLine; i <= endLine; i++) {
      _lines.add(i);
    }

    return false;
  }

}
