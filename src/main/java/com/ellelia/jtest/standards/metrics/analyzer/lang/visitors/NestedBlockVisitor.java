/*
 * Measures how deeply blocks, type declarations, records and switch statements or expressions
 * nest, and keeps the largest depth seen. Each visit raises _depth and returns true so the node's
 * children are traversed; the matching endVisit records the current depth into _maxDepth before
 * lowering it, so each visit must be paired with its endVisit for the depth to return to its
 * start. When an IStatistics is given, each entered node is logged with its content and current
 * depth.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;

/**
 * Computes METRIC.NBD value.
 *
 */
public class NestedBlockVisitor extends XASTVisitor {
  /**
   * Starts at -1 so the first counted node, such as a method body block, sits at depth 0 and a
   * block nested inside it at depth 1.
   */
  private int _depth = -1;
  /**
   * Only endVisit raises this, so it reflects nodes that have already finished.
   */
  private int _maxDepth = 0;

  private IStatistics _statistics;

  /**
   * Create visitor.
   * @param statistics - {@link IStatistics} object for statistics creation purpose.
   */
  public NestedBlockVisitor(IStatistics statistics) {
    _statistics = statistics;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXBlock xNode) {
    // For a method body holding a for loop whose body block holds an if block, the depths go 0, 1,
    // 2 and getMaxDepth returns 2.
    _depth++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("METRIC.NBD: node: ").append(System.lineSeparator())
          .append(xNode.getNodeContent())
          .toString());

      _statistics.add(new StringBuilder()
          .append("METRIC.NBD: current METRIC.NBD value: ").append(_depth)
          .toString());
    }
    return true;

  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXTypeDeclaration xNode) {
    // Nested type declarations are entered and counted as a level, so blocks in an inner class's
    // methods add to the depth of the enclosing code.
    _depth++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("METRIC.NBD: node: ").append(System.lineSeparator())
          .append(xNode.getNodeContent())
          .toString());

      _statistics.add(new StringBuilder()
          .append("METRIC.NBD: current METRIC.NBD value: ").append(_depth)
          .toString());
    }
    return true;

  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXRecordDeclaration xNode) {
    _depth++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("METRIC.NBD: node: ").append(System.lineSeparator())
          .append(xNode.getNodeContent())
          .toString());

      _statistics.add(new StringBuilder()
          .append("METRIC.NBD: current METRIC.NBD value: ").append(_depth)
          .toString());
    }
    return true;

  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXSwitchStatement xNode) {
    // A switch counts as one level of its own, and a block written inside one of its cases adds a
    // further level.
    _depth++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("METRIC.NBD: node: ").append(System.lineSeparator())
          .append(xNode.getNodeContent())
          .toString());

      _statistics.add(new StringBuilder()
          .append("METRIC.NBD: current METRIC.NBD value: ").append(_depth)
          .toString());
    }
    return true;

  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXSwitchExpression xNode) {
    _depth++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("METRIC.NBD: node: ").append(System.lineSeparator())
          .append(xNode.getNodeContent())
          .toString());

      _statistics.add(new StringBuilder()
          .append("METRIC.NBD: current METRIC.NBD value: ").append(_depth)
          .toString());
    }
    return true;

  }

  /** {@inheritDoc} */
  @Override
  public void endVisit(final IXBlock xNode) {
    endVisit();
  }

  /** {@inheritDoc} */
  @Override
  public void endVisit(final IXTypeDeclaration xNode) {
    endVisit();
  }

  /** {@inheritDoc} */
  @Override
  public void endVisit(final IXRecordDeclaration xNode) {
    endVisit();
  }

  /** {@inheritDoc} */
  @Override
  public void endVisit(final IXSwitchStatement xNode) {
    endVisit();
  }

  /** {@inheritDoc} */
  @Override
  public void endVisit(final IXSwitchExpression xNode) {
    endVisit();
  }

  /**
   * Gets maximum value of METRIC.NBD.
   * 
   * @return metric value
   */
  public int getMaxDepth() {
    // _maxDepth starts at 0 and only grows in endVisit, so with no counted node, or only an
    // outermost one at depth 0, the result is 0.
    if(_maxDepth < 0) {
      _maxDepth = 0;
    }
    return _maxDepth;
  }

  private void endVisit() {
    // The maximum is taken before decrementing, so the innermost node's depth is recorded when it
    // finishes.
    if(_depth > _maxDepth) {
      _maxDepth = _depth;
    }
    _depth--;
  }

}
