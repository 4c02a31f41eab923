/*
 * Flags an if-statement whose condition is a logging-level check, as recognised by LoggingUtil for
 * util logging or Log4J, when its braced then-block has statements after its last logging call.
 * build attaches the checker and a single-error display to head nodes, and getHeadNodeTypes limits
 * those nodes to if-statements. The checker first confirms the condition is a level-check
 * invocation. It then scans the block and records where the first statement after a logging call
 * starts, clearing that mark at each later logging call. If a mark is left at the end, one error
 * is reported from it to the end of the block's last statement.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.LoggingUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

/**
  * This class checks whether if-statements which check logging levels
  * contain statements other than logging statements after a logging call.
  *
  */
public class CILB extends JavaRule {

  public CILB(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * {@inheritDoc}
   * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
   */
  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new LoggingBlockChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  /**
   * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
   */
  @Override
  protected int[] getHeadNodeTypes() {
    // Only if-statements are head nodes, so the cast to IXIfStatement in check always holds.
    return new int[] {
        IXASTNode.IF_STATEMENT
    };
  }

  // private classes
  /**
   * Checks for logging-level if-statements whose block has non-logging
   * statements following the last logging statement.
   */
  private final class LoggingBlockChecker implements IJavaNodeChecker {

    /**
     * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXIfStatement ifStmt = (IXIfStatement)javanode;

      // first check that the if-statement takes a check on the
      // logging level
      IXExpression expr = RulesUtil.findExpression(ifStmt.getExpression());
      // Only a condition that reduces to a bare method invocation counts; a compound condition
      // such as a level check joined with another test by && leaves this false.
      boolean isLoggingCheck = false;
      if ( expr != null ) {
        if ( expr.getNodeType() == IXASTNode.METHOD_INVOCATION ) {
          IXMethodInvocation methInv = (IXMethodInvocation)expr;
          IXMethodBinding mbind = methInv.resolveMethodBinding();
          if ( ! isNullBinding(mbind) ) {
            if ( LoggingUtil.isUtilLoggingLevelCheck(mbind) ||
                 LoggingUtil.isLog4JLoggingLevelCheck(mbind) ) {
              isLoggingCheck = true;
            }
          }
        }
      }

      if ( ! isLoggingCheck ) {
        return ICheckerType.FALSE;
      }

      IXStatement body = ifStmt.getThenStatement();
      // A then-branch without braces is never reported, whatever it contains.
      if ( body.getNodeType() != IXASTNode.BLOCK ) {
        return ICheckerType.FALSE;
      }
      IXBlock block = (IXBlock)body;
      List<IXStatement> statements = block.statements();

      int startErrorLine = -1;
      int startErrorColumn = -1;
      boolean foundLogging = false;
      int size = statements.size();
      for ( int i = 0; i < size; i++ ) {
        IXStatement statement = statements.get(i);
        // The mark is taken only from the first statement that follows a logging call, so
        // statements before the first logging call are never reported. For a block {x++; log(a);
        // y++; log(b); z++; w++;}, y++ sets the mark, log(b) clears it, and z++ sets it again, so
        // the error runs from z++ to the end of w++.
        if ( foundLogging && startErrorLine == -1 ) {
          startErrorLine = statement.getStartLine();
          startErrorColumn = statement.getStartColumn();
        }

        // A logging call resets the error start, so only statements
        // after the last logging call are reported
        if ( statement.getNodeType() == IXASTNode.EXPRESSION_STATEMENT ) {
          expr = ((IXExpressionStatement)statement).getExpression();
          if ( expr.getNodeType() == IXASTNode.METHOD_INVOCATION ) {
            IXMethodInvocation methInv = (IXMethodInvocation)expr;
            IXMethodBinding mbind = methInv.resolveMethodBinding();
            if ( ! isNullBinding(mbind) ) {
              String logLevel =
                LoggingUtil.getUtilLoggingLevel(methInv, mbind);
              // The util-logging form is tried first, and the Log4J form only when that returns
              // null; either one counts as a logging call and clears any pending mark.
              if ( logLevel != null ) {
                foundLogging = true;
                startErrorLine = startErrorColumn = -1;
              }
              else {
                logLevel = LoggingUtil.getLog4JLoggingLevel(methInv, mbind);
                if ( logLevel != null ) {
                  foundLogging = true;
                  startErrorLine = startErrorColumn = -1;
                }
              }
            }
          }
        }
      }

      // The mark is only set inside the loop, so the block here has at least one statement and
      // size - 1 is a valid index; an empty block falls through to FALSE.
      if ( startErrorLine != -1 ) {
        IXStatement lastStmt = statements.get(size - 1);
        JtestError err =
          new JtestError(
                         startErrorLine,
                         startErrorColumn,
                         lastStmt.getEndLine(),
                         lastStmt.getEndColumn(),
                         getErrorMessage(1));
        // The error is stored on the rule node under the "ERROR" key, and TRUE signals that this
        // if-statement violates the rule.
        node.setAttribute("ERROR", err);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }
}
