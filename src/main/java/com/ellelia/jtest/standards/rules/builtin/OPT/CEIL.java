/*
 * Reports constant infix expressions inside the bodies of while, do, for and enhanced for loops.
 * ConstChecker collects the infix expressions in the body. From each one it climbs through
 * non-parenthesis parents while they are infix expressions that ExprEvaluateUtil can evaluate, and
 * keeps the outermost such node, dropping duplicates. The list is stored under the ERRORS
 * attribute, and ConstError turns each entry into a message-1 error at its position.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Flags constant expressions inside loop bodies.
 */

public class CEIL extends JavaRule {

  // while, for, do and enhanced for statements
  private static final int[] HEAD_NODES = new int[] {
      IXASTNode.WHILE_STATEMENT, IXASTNode.FOR_STATEMENT, IXASTNode.DO_STATEMENT, IXASTNode.ENHANCED_FOR_STATEMENT };

  public CEIL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new ConstChecker());
    head_node.setErrorDisplay(new ConstError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class ConstChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      List<IXASTNode> errorNodes = new ArrayList<IXASTNode>();
      int type = javanode.getNodeType();
      IXStatement body;
      if (type == IXASTNode.WHILE_STATEMENT) {
        IXWhileStatement whileStmt = (IXWhileStatement) javanode;
        body = whileStmt.getBody();
      }
      else if (type == IXASTNode.DO_STATEMENT) {
        IXDoStatement doStmt = (IXDoStatement) javanode;
        body = doStmt.getBody();
      }
      else if (type == IXASTNode.FOR_STATEMENT) {
        IXForStatement forStmt = (IXForStatement) javanode;
        body = forStmt.getBody();
      }
      else {
        IXEnhancedForStatement ixEnhancedForStatement = (IXEnhancedForStatement) javanode;
        body = ixEnhancedForStatement.getBody();
      }

      // infix expressions
      Collection<IXASTNode> exprs = getNodes(new int[] { IXASTNode.INFIX_EXPRESSION }, null, body);
      IXASTNode lastEvaluated;
      IXASTNode currExpr;
      // For (2 * 3) + 4, the inner 2 * 3 evaluates, then its parent past the parentheses, the sum,
      // also evaluates, and the climb stops at the first parent that is not an infix expression,
      // so the whole sum is recorded.
      for (IXASTNode expression : exprs) {
        lastEvaluated = null;
        currExpr = expression;
        // climb to the outermost infix expression that still evaluates to a constant
        while (currExpr != null && currExpr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
          try {
            ExprEvaluateUtil.evaluate((IXExpression)currExpr);
            lastEvaluated = currExpr;

          } catch (ValueCannotBeResolvedException vcbre) {
            break;
          } catch (VariableException ve) {
            break;
          }
          currExpr = RulesUtil.getNonParenParent(currExpr);
        }
        // The inner and the outer expression of the same constant lead to the same outermost node,
        // so contains prevents a second report for it.
        if (lastEvaluated != null && !errorNodes.contains(lastEvaluated)) {
          errorNodes.add(lastEvaluated);
        }
      }
      if (errorNodes.size() == 0) {
        return ICheckerType.FALSE;
      }
      node.setAttribute("ERRORS", errorNodes);
      return ICheckerType.TRUE;
    }
  }

  private final class ConstError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      List<JtestError> errors = new ArrayList<JtestError>();
      List errorNodes = (List) node.getAttribute("ERRORS");
      // A missing attribute produces an empty error list.
      if (errorNodes == null) {
        errorNodes = new ArrayList<IXASTNode>();
      }
      JtestError error;
      int size = errorNodes.size();
      for (int i = 0; i < size; i++) {
        error = new JtestError(getPosition((IXASTNode) errorNodes.get(i)), getErrorMessage(1));
        // Because i always equals the current size, each add appends, keeping the order of
        // errorNodes.
        errors.add(i, error);
      }
      return toJtestErrorArray(errors);
    }
  }
}
