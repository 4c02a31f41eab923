/*
 * Runs on each try statement that has a finally block and reports the return statements found
 * under that block, except those inside a lambda there. When ALSO_CATCH is on, a report is made
 * only if the try body or a catch clause of the statement also holds a return. build installs the
 * checker and DefaultJavaErrorDisplay and copies that option. The errors are left in the node's
 * ERRORS attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports return statements inside finally blocks.
 */

public final class ARCF extends AbstractParameterizedRule {

  /**
   * Returns TRUE with errors attached only when at least one return in the finally block is
   * reported.
   */
  private final class ToStringChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javaNode) {

      IXTryStatement xTryStatement = (IXTryStatement) javaNode;
      IXFinallyBlock finalBlock = xTryStatement.getOptionalFinallyBlock();
      // A try statement without finally has nothing to report.
      if (finalBlock == null) {
        return ICheckerType.FALSE;
      }

      // Returns are gathered from each catch clause and from the try body. When ALSO_CATCH is set,
      // they decide whether the finally block is examined at all.
      List<IXCatchClause> xCatchClauses = xTryStatement.findNodes(new int[] {
        IXASTNode.CATCH_CLAUSE});
      List<IXReturnStatement> retList = new ArrayList<IXReturnStatement>();
      xCatchClauses.stream().forEach(xCatchClause -> retList.addAll(xCatchClause.findSubNodes(new int[] {
        IXASTNode.RETURN_STATEMENT})));
      retList.addAll(xTryStatement.getBody().findNodes(new int[] {
        IXASTNode.RETURN_STATEMENT}));

      retList.stream().filter(retCatch -> {
        IXASTNode xParent = retCatch;
        while (xParent.getNodeType() == IXASTNode.TRY_STATEMENT) {
          xParent = xParent.getParent();
        }
        IXTryStatement xTryTmp = (IXTryStatement) xParent;
        if (xTryTmp.equals(xTryStatement)) {
          return true;
        }
        return false;
      });
      // Example: try { return a; } finally { return b; } is reported in either mode, while try {
      // work(); } finally { return b; } is reported only when ALSO_CATCH is false.
      if (_bAlsoCatch) {
        if (retList.size() == 0) {
          return ICheckerType.FALSE;
        }
      }

      List<JtestError> errors = new ArrayList<JtestError>();
      // The search reaches nodes nested under the finally block, which is why returns lying inside
      // a lambda there have to be filtered out below.
      List<IXReturnStatement> retFinalList = finalBlock.findNodes(new int[] {
        IXASTNode.RETURN_STATEMENT});
      List<IXLambdaExpression> xLambdaList = finalBlock.findNodes(new int[] {
        IXASTNode.LAMBDA_EXPRESSION});
      // Counted once, so the per-return loop can skip the containment test when the block has no
      // lambdas.
      int iLambdas = xLambdaList.size();

      retFinalList.stream().forEach(ret -> {
        // returns inside lambdas in the finally block are not reported
        if (iLambdas > 0) {
          for (IXLambdaExpression xLambda : xLambdaList) {
            if (xLambda.contain(ret, false)) {
              return;
            }
          }
        }
        errors.add(new JtestError(getPosition(ret), getErrorMessage(1)));

      });
      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }

      return FALSE;
    }
  }

  private static final int[] NODE_TYPES = { IXASTNode.TRY_STATEMENT };
  public static final String ALSO_CATCH = "ALSO_CATCH";
  public static final boolean DEFAULT_ALSO_CATCH = true;
  /**
   * Copied from the ALSO_CATCH store value in build; false until then.
   */
  private boolean _bAlsoCatch = false;

  public ARCF(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {

    head_node.setNodeChecker(new ToStringChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    _bAlsoCatch = getBooleanStoreValue(ALSO_CATCH);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

}
