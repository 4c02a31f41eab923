/*
 * Flags if statements whose else branch is a single statement that is neither a block nor another
 * if. Each IF_STATEMENT node goes to ElseChecker. When it returns TRUE, it has already stored four
 * positions under START on the same Node. ElseError reads them back and builds one error spanning
 * from the end of the then branch to the start of the else body.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * <dl>
 * <dt><b>Purpose</b><dd> Reports else branches whose body is neither a block nor another if statement.
 * 
 */
public final class BLKELSE extends JavaRule {

  /**
   * Example: "if (a) { f(); } else g();" is reported, while "if (a) f(); else if (b) g();" and "if
   * (a) f(); else { g(); }" return DONT_CARE.
   */
  private static final class ElseChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXIfStatement ifstat = (IXIfStatement) javanode;
      final IXStatement elsestat = ifstat.getElseStatementBody();
      // no else branch, or an "else if" chain
      if (elsestat == null || elsestat.getNodeType() == IXASTNode.IF_STATEMENT) {
        return ICheckerType.DONT_CARE;
      } else if (elsestat.getNodeType() == IXASTNode.BLOCK) {
        // else branch already has a block body
        return ICheckerType.DONT_CARE;
      }
      // The error range starts at the end of the then statement, so without one there is nothing
      // to report.
      final IXStatement thenstat = ifstat.getThenStatement();
      if (thenstat == null) {
        return ICheckerType.DONT_CARE;
      }
      // Order matters: ElseError reads index 0 and 1 as the then branch's end line and column, and
      // 2 and 3 as the else body's start line and column.
      final Integer[] sp = new Integer[] { thenstat.getEndLine(), thenstat.getEndColumn(), elsestat.getStartLine(),
        elsestat.getStartColumn() };
      node.setAttribute(START, sp);
      return ICheckerType.TRUE;
    }

  }

  private final class ElseError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes,
        final Node<IXASTNode, IXCompilationUnit> node) {
      // The checker set this array on the same Node just before returning TRUE, which is when this
      // display is used.
      final Integer[] sp = (Integer[]) node.getAttribute(START);
      final JtestError error =
        new JtestError(sp[0].intValue(), sp[1].intValue(), sp[2].intValue(), sp[3].intValue(), getErrorMessage(1));
      return toJtestErrorArray(error);
    }
  }

  /**
   * Only if statements are visited, which is why the checker can cast every node to IXIfStatement.
   */
  private static final int[] HEAD_NODES = new int[] { IXASTNode.IF_STATEMENT };

  /**
   * Attribute key shared by the checker, which writes the position array, and the error display,
   * which reads it.
   */
  private static final String START = "START";

  public BLKELSE(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new ElseChecker());
    head_node.setErrorDisplay(new ElseError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
