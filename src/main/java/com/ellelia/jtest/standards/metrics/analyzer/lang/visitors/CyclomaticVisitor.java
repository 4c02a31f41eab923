/*
 * Walks a parsed Java AST and counts decision points into four complexity counters that each start
 * at 1, with the strict, plain and modified counts differing only in which constructs raise them.
 * Loops, if statements and conditional expressions raise all three, while switch cases, catch
 * clauses, switch nodes and conditional operators raise only some of them. After each decision
 * node other than switch nodes and operators, checkEssentialComplexity raises the essential count
 * when that node contains a break, continue, return, throw or yield. Nested type declarations are
 * not entered, and the getters return running totals that are final only once traversal is done.
 * When an IStatistics is given, each counter change is also logged to it as text.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;

import java.util.List;

/**
 * Calculates values of:
 * <ul>
 *   <li>Strict Cyclomatic Complexity (SCC)</li>
 *   <li>Cyclomatic Complexity (CC)</li>
 *   <li>Modified Cyclomatic Complexity (MCC)</li>
 *   <li>Essential Cyclomatic Complexity (ECC)</li>
 * </ul>
 *
 */
public class CyclomaticVisitor extends XASTVisitor {

  /**
   * Every counter starts at 1, the single path through code with no decisions, so a method with no
   * branches reports 1 for each metric.
   */
  private int _strictCyclomaticComplexity = 1;
  private int _cyclomaticComplexity = 1;
  private int _modifiedCyclomaticComplexity = 1;
  /**
   * Raised only through checkEssentialComplexity, never directly by a visit method.
   */
  private int _essentialCyclomaticComplexity = 1;
  /**
   * May be null; every logging block checks for that, so null turns off the trace without changing
   * any counter.
   */
  private IStatistics _statistics;

  /**
   * Create visitor.
   * @param statistics - {@link IStatistics} object for statistics creation purpose.
   */
  public CyclomaticVisitor(IStatistics statistics) {
    _statistics = statistics;
  }

  /**
   * 
   * @return Essential cyclomatic complexity value.
   */
  public int getEssentialCyclomaticComplexity() {
    return _essentialCyclomaticComplexity;
  }

  /**
   * 
   * @return Cyclomatic complexity value.
   */
  public int getCyclomaticComplexity() {
    // Returns the running value, which covers only the nodes visited so far.
    return _cyclomaticComplexity;
  }

  /**
   * 
   * @return Strict cyclomatic complexity value.
   */
  public int getStrictCyclomaticComplexity() {
    return _strictCyclomaticComplexity;
  }

  /**
   * 
   * @return Modified cyclomatic complexity value.
   */
  public int getModifiedCyclomaticComplexity() {
    return _modifiedCyclomaticComplexity;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXCatchClause node) {
    // A catch clause is always one decision for the strict and modified counts, while the plain
    // count depends on the check below.
    _strictCyclomaticComplexity++;
    _modifiedCyclomaticComplexity++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("Visiting node: ")
          .append(System.lineSeparator())
          .append(node)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.SCC: current METRIC.SCC value: ")
          .append(_strictCyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.MCC: current METRIC.MCC value: ")
          .append(_modifiedCyclomaticComplexity)
          .toString());
    }

    // The plain count is raised only when getNextNonWhitespaceAndCommentNode on the catch body
    // returns a node; a null result leaves CC unchanged, so SCC and MCC can run one ahead of CC
    // for each such catch.
    if(node.getBody().getNextNonWhitespaceAndCommentNode() != null) {
      _cyclomaticComplexity++;
      if(_statistics != null) {
        _statistics.add(new StringBuilder()
            .append("METRIC.CC: current METRIC.CC value: ")
            .append(_cyclomaticComplexity)
            .toString());
      }
    }
    // The exit-point search runs on the whole catch clause node, not just its body.
    checkEssentialComplexity(node);

    // Returning true lets traversal continue into the catch body, so decisions nested inside it
    // are counted as well.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXConditionalExpression node) {
    // A conditional expression is one decision for SCC, CC and MCC; operator nodes in it for which
    // isConditionalOperator is true add to SCC separately through visit(IXOperator), because this
    // method returns true and its children are visited.
    _strictCyclomaticComplexity++;
    _cyclomaticComplexity++;
    _modifiedCyclomaticComplexity++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("Visiting node: ")
          .append(System.lineSeparator())
          .append(node.toString())
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.SCC: current METRIC.SCC value: ")
          .append(_strictCyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.CC: current METRIC.CC value: ")
          .append(_cyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.MCC: current METRIC.MCC value: ")
          .append(_modifiedCyclomaticComplexity)
          .toString());
    }

    checkEssentialComplexity(node);

    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXDoStatement node) {
    // Do, for, enhanced for, if and while nodes are all handled the same way: one decision each
    // for SCC, CC and MCC, followed by the essential check.
    _strictCyclomaticComplexity++;
    _cyclomaticComplexity++;
    _modifiedCyclomaticComplexity++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("Visiting node: ")
          .append(System.lineSeparator())
          .append(node.toString())
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.SCC: current METRIC.SCC value: ")
          .append(_strictCyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.CC: current METRIC.CC value: ")
          .append(_cyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.MCC: current METRIC.MCC value: ")
          .append(_modifiedCyclomaticComplexity)
          .toString());
    }
    checkEssentialComplexity(node);

    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXForStatement node) {
    // The increment is unconditional, so a for loop counts as one decision whatever its header
    // holds.
    _strictCyclomaticComplexity++;
    _cyclomaticComplexity++;
    _modifiedCyclomaticComplexity++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("Visiting node: ")
          .append(System.lineSeparator())
          .append(node.toString())
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.SCC: current METRIC.SCC value: ")
          .append(_strictCyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.CC: current METRIC.CC value: ")
          .append(_cyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.MCC: current METRIC.MCC value: ")
          .append(_modifiedCyclomaticComplexity)
          .toString());
    }
    checkEssentialComplexity(node);

    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXEnhancedForStatement node) {
    _strictCyclomaticComplexity++;
    _cyclomaticComplexity++;
    _modifiedCyclomaticComplexity++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("Visiting node: ")
          .append(System.lineSeparator())
          .append(node.toString())
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.SCC: current METRIC.SCC value: ")
          .append(_strictCyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.CC: current METRIC.CC value: ")
          .append(_cyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.MCC: current METRIC.MCC value: ")
          .append(_modifiedCyclomaticComplexity)
          .toString());
    }
    checkEssentialComplexity(node);

    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXIfStatement node) {
    // An else part has no handler of its own, so if/else raises each count by one, the same as a
    // lone if.
    _strictCyclomaticComplexity++;
    _cyclomaticComplexity++;
    _modifiedCyclomaticComplexity++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("Visiting node: ")
          .append(System.lineSeparator())
          .append(node.toString())
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.SCC: current METRIC.SCC value: ")
          .append(_strictCyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.CC: current METRIC.CC value: ")
          .append(_cyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.MCC: current METRIC.MCC value: ")
          .append(_modifiedCyclomaticComplexity)
          .toString());
    }
    checkEssentialComplexity(node);

    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXSwitchCase node) {
    // Each case node, default included, is one decision for the strict count, so a switch with
    // three cases and a default raises SCC by 4.
    _strictCyclomaticComplexity++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("Visiting node: ")
          .append(System.lineSeparator())
          .append(node.toString())
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.SCC: current METRIC.SCC value: ")
          .append(_strictCyclomaticComplexity)
          .toString());
    }

    // The plain count skips a non-default case whose caseStatements() list is empty; for example,
    // if of three case nodes only the second and the default have statements, CC rises by 2 while
    // SCC rises by 3.
    if(node.isDefault() || node.caseStatements().size() > 0) {
      _cyclomaticComplexity++;
      if(_statistics != null) {
        _statistics.add(new StringBuilder()
            .append("METRIC.CC: current METRIC.CC value: ")
            .append(_cyclomaticComplexity)
            .toString());
      }
    }
    // Case nodes get the essential check; the enclosing switch node does not.
    checkEssentialComplexity(node);

    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXWhileStatement node) {
    _strictCyclomaticComplexity++;
    _cyclomaticComplexity++;
    _modifiedCyclomaticComplexity++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("Visiting node: ")
          .append(System.lineSeparator())
          .append(node.toString())
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.SCC: current METRIC.SCC value: ")
          .append(_strictCyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.CC: current METRIC.CC value: ")
          .append(_cyclomaticComplexity)
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.MCC: current METRIC.MCC value: ")
          .append(_modifiedCyclomaticComplexity)
          .toString());
    }
    checkEssentialComplexity(node);

    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXSwitchStatement node) {
    // A switch adds exactly one to MCC however many cases it has, while its cases, not the switch
    // itself, feed SCC and CC; a switch with three cases gives MCC +1 and SCC +3.
    _modifiedCyclomaticComplexity++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("Visiting node: ")
          .append(System.lineSeparator())
          .append(node.toString())
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.MCC: current METRIC.MCC value: ")
          .append(_modifiedCyclomaticComplexity)
          .toString());
    }
    // No essential check runs for the switch node itself, only for its cases and nested decisions.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXSwitchExpression node) {
    // A switch expression is counted for MCC the same way as a switch statement, once per switch.
    _modifiedCyclomaticComplexity++;
    if(_statistics != null) {
      _statistics.add(new StringBuilder()
          .append("Visiting node: ")
          .append(System.lineSeparator())
          .append(node.toString())
          .toString());
      _statistics.add(new StringBuilder()
          .append("METRIC.MCC: current METRIC.MCC value: ")
          .append(_modifiedCyclomaticComplexity)
          .toString());
    }
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXTypeDeclaration node) {
    // Returning false stops traversal at the nested type, so branches in its methods do not raise
    // the counts of the code being measured.
    return false; // skip nested type declarations
  }

  /** {@inheritDoc} */
  @Override
  public boolean visit(final IXOperator operator) {
    // Only operators whose isConditionalOperator() is true count, and only toward SCC; if && is
    // reported as conditional, if (a && b) raises SCC by 2 but CC and MCC by 1.
    if(operator.isConditionalOperator()) {
      _strictCyclomaticComplexity++;
      if(_statistics != null) {
        _statistics.add(new StringBuilder()
            .append("Visiting node: ")
            .append(System.lineSeparator())
            .append(operator)
            .toString());
        _statistics.add(new StringBuilder()
            .append("METRIC.SCC: current METRIC.SCC value: ")
            .append(_strictCyclomaticComplexity)
            .toString());
      }
    }

    // Returning false keeps traversal out of the operator's own child nodes.
    return false;
  }

  private void checkEssentialComplexity(IXASTNode xNode) {
    // The essential count rises at most once per decision node, however many exit statements that
    // node contains.
    if(hasExitPoint(xNode)) {
      _essentialCyclomaticComplexity++;
      if(_statistics != null) {
        _statistics.add(new StringBuilder()
            .append("Visiting node: ")
            .append(System.lineSeparator())
            .append(xNode)
            .toString());
        _statistics.add(new StringBuilder()
            .append("METRIC.ECC: current METRIC.ECC value: ")
            .append(_essentialCyclomaticComplexity)
            .toString());
      }
    }
  }

  /**
   * Any one of the listed kinds is enough; a loop holding one return counts the same as one
   * holding several.
   */
  private static boolean hasExitPoint(IXASTNode node) {
    // node kinds treated as exit points
    List<IXASTNode> exitPoints = node.findNodes(new int[] {IXASTNode.BREAK_STATEMENT, IXASTNode.CONTINUE_STATEMENT,
            IXASTNode.RETURN_STATEMENT, IXASTNode.THROW_STATEMENT, IXASTNode.YIELD_STATEMENT});

    // An empty list means findNodes found none of the listed statement kinds for this node.
    if(exitPoints.size() > 0) {
      return true;
    } else {
      return false;
    }
  }

}
