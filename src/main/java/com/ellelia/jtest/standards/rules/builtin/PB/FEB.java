/*
 * Flags each `for` statement whose body is a lone empty statement, as in "for (...);". The rule
 * registers for statements as its head node type. For each one, ForChecker reports a match only
 * when the body node is an empty statement, and ForError then marks the `for` keyword on the
 * loop's start line. The rule is deprecated and names "PB.EB" as its replacement.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IDeprecatedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Checks for empty body of 'for' loop.<br>
 */
public final class FEB extends JavaRule implements IDeprecatedRule {
  private static final class ForChecker implements IJavaNodeChecker {
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      // The cast holds because getHeadNodeTypes limits this checker to for statements.
      final IXForStatement forstat = (IXForStatement)javanode;
      final IXStatement stat = forstat.getBody();

      // Only a body whose node type is an empty statement matches; any other body kind yields
      // FALSE.
      if (stat.getNodeType() == IXASTNode.EMPTY_STATEMENT)
        return ICheckerType.TRUE;
      return ICheckerType.FALSE;
    }
  }

  private static final int[] HEAD_NODE_TYPE = {IXASTNode.FOR_STATEMENT};
  /**
   * Returned by getReplacementRuleIDs as the ID of the rule that supersedes this deprecated one.
   */
  private static final String[] REPLACEMENT_RULE_ID = { "PB.EB" };

  public FEB(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  public String[] getReplacementRuleIDs() {
    return REPLACEMENT_RULE_ID;
  }

  protected void build(final Node head_node) {
    head_node.setNodeChecker(new ForChecker());
    head_node.setErrorDisplay(new ForError());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPE;
  }

  private final class ForError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
      final IXForStatement forstat = (IXForStatement)node.getCurrentJavaNode();
      // The error spans from the loop's start column to that column plus 3, so a loop starting at
      // column 5 is marked through column 8 on its start line.
      final int length = "for".length();
      final JtestError error = new JtestError(forstat.getStartLine(), forstat.getStartColumn(), forstat.getStartLine(), forstat.getStartColumn() + length, getErrorMessage(1));

      return toJtestErrorArray(error);
    }
  }
}
