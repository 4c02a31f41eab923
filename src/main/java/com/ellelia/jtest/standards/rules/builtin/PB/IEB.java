/*
 * Marks an if statement with TRUE when its then-branch is an empty statement, such as the lone
 * semicolon in if (x);, and reports it as one error over the if keyword. build attaches IfChecker
 * as the node checker and IfError as the error display to the head node. getHeadNodeTypes limits
 * head nodes to if statements, which is what lets both classes cast the node they receive. The
 * rule is declared deprecated and names PB.EB as its replacement.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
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

public final class IEB extends JavaRule implements IDeprecatedRule {

  public IEB(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * {@inheritDoc}
   * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getReplacementRuleIDs()
   */
  @Override
  public String[] getReplacementRuleIDs() {
    return REPLACEMENT_RULE_ID;
  }

  /**
   * The single replacement rule ID handed out by getReplacementRuleIDs.
   */
  private static final String[] REPLACEMENT_RULE_ID = {
    "PB.EB"
  };

  @Override
  protected void build(final Node headNode) {
    headNode.setNodeChecker(new IfChecker());
    headNode.setErrorDisplay(new IfError());
  }

  private static final class IfChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      IXIfStatement ifstat = (IXIfStatement) javanode;
      IXStatement stat = ifstat.getThenStatement();
      if (stat.getNodeType() == IXASTNode.EMPTY_STATEMENT) {
        // TRUE only when the then-statement is an empty statement. Any else branch is never
        // inspected.
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }
  }


  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private static final int[] HEAD_NODES = { IXASTNode.IF_STATEMENT };

  /**
   * Inner rather than static because it calls the enclosing rule's getErrorMessage through
   * IEB.this.
   */
  private final class IfError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      IXIfStatement ifStatement = (IXIfStatement) node.getCurrentJavaNode();
      int length = "if".length();
      JtestError error = new JtestError(ifStatement.getStartLine(), ifStatement.getStartColumn(),
          ifStatement.getStartLine(), ifStatement.getStartColumn() + length,
          IEB.this.getErrorMessage(1));
      return IEB.toJtestErrorArray(error);
    }

  }

}
