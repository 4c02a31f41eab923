/*
 * Counts the return statements reached during traversal, logs each one when statistics are given,
 * and reports the total.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;

public class ReturnStatementsVisitor extends XASTVisitor {
  private int _numReturnStatements = 0;
  IStatistics _statistics;

  public ReturnStatementsVisitor(IStatistics statistics) {
   this._statistics = statistics;
  }
  
  public int getNoOfReturnStatements() {
    if (this._statistics != null) {
      _statistics.add("METRIC.NORET: final count of return statements: " + this._numReturnStatements);
    }
    return _numReturnStatements;
  }

  public boolean visit(IXReturnStatement node) {
    _numReturnStatements++;
    if (_statistics != null) {
      _statistics.add("Visiting node: " + System.lineSeparator() + node.toString());
      _statistics.add("METRIC.NORET: current METRIC.NORET value: " + this._numReturnStatements);
    }
   
    // Returning false skips the statement's children, so a return inside a lambda or anonymous
    // class within the returned expression is not counted.
    return false;
  }

}
