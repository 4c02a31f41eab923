/*
 * Finds the deepest nesting of if statements: each visit raises _depth, the matching endVisit
 * records it into _maxDepth and lowers it again, and getMaxDepth reads the result after traversal.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;

/**
 * Computes METRIC.DIF value.
 *
 */
public class NestedIfStatementsVisitor extends XASTVisitor {
  /**
   * Starts at 0 so the outermost if is at depth 1 and an if inside its branch at depth 2, while
   * code with no if statements gives 0.
   */
  private int _depth = 0;
  private int _maxDepth = 0;
  private IStatistics _statistics;

  /**
   * Create visitor.
   * @param statistics - {@link IStatistics} object for statistics creation purpose.
   */
  public NestedIfStatementsVisitor(IStatistics statistics) {
    _statistics = statistics;
  }

  /**
   * Gets maximum value of METRIC.DIF.
   * 
   * @return Metric value
   */
  public int getMaxDepth() {
    if(_maxDepth < 0) {
      _maxDepth = 0;
    }
    return _maxDepth;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXIfStatement xNode) {
    _depth++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("Visiting node: ")
          .append(System.lineSeparator())
          .append(xNode.toString())
          .toString());

      _statistics.add(new StringBuilder()
          .append("METRIC.DIF: current METRIC.DIF value: ")
          .append(_depth)
          .toString());
    }

    return true;
  }

  /** {@inheritDoc} */
  @Override
  public void endVisit(final IXIfStatement xNode) {
    endVisit();
  }

  private void endVisit() {
    // Only if statements change the depth, so an if inside a loop inside another if still counts
    // as 2.
    if(_depth > _maxDepth) {
      _maxDepth = _depth;
    }
    _depth--;
  }

}
