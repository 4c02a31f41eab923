/*
 * Checks that the number of statements in each switch case lies between the metric rule's lower
 * and upper bounds. For each case out of range, CaseChecker stores the case and a flag on the
 * Node. The flag records which bound was broken. CaseError reads both back and builds one error at
 * the case's highlight position. It picks the message and the bound to show according to the flag.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaMetricRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * <dl>
 * <dt><b>Purpose:</b><dd>Ensure the number of statements in a case branch is between lower and upper bounds. 
 * Highlights case branches with too few or too many statements.
 * </pre>
 * 
 */
public class CASE extends JavaMetricRule {

  // BUILT IN PROPERTIES
  private static final int[] NODE_TYPE = new int[] { IXASTNode.SWITCH_CASE };

  /**
   * Attribute key for the offending IXSwitchCase.
   */
  private static final String ERROR = "ERROR_ALL";
  /**
   * Attribute key for a Boolean that is TRUE when the count is below the lower bound and FALSE
   * when it is above the upper bound.
   */
  private static final String IS_LOWER = "IS_LOWER";

  private final class CaseChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) {
      final IXSwitchCase switchCase = (IXSwitchCase) javanode;
      // A null statement list means nothing to count, so the case is not reported.
      final List statements = switchCase.caseStatements();
      if (statements == null) {
        return ICheckerType.FALSE;
      }
      final int size = statements.size();
      // Example: with lower 1 and upper 5, an empty case (size 0) is stored with IS_LOWER TRUE, a
      // case with 6 statements with IS_LOWER FALSE, and sizes 1 to 5 return FALSE. The lower test
      // runs first, so only one flag is ever set.
      if (size < getLower()) {
        node.setAttribute(ERROR, switchCase);
        node.setAttribute(IS_LOWER, Boolean.TRUE);
        return ICheckerType.TRUE;
      } else if (size > getUpper()) {
        node.setAttribute(ERROR, switchCase);
        node.setAttribute(IS_LOWER, Boolean.FALSE);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

  }

  private final class CaseError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes,
        final Node<IXASTNode, IXCompilationUnit> node) {
      final List<JtestError> jErrorList = new ArrayList<JtestError>();
      final IXSwitchCase switchCase = (IXSwitchCase) node.getAttribute(ERROR);
      final Boolean isLowerObj = (Boolean) node.getAttribute(IS_LOWER);
      // Both attributes are needed; if either is missing the returned list stays empty.
      if (switchCase != null && isLowerObj != null) {
        final INodeLocation err_loc = switchCase.getHighlightPosition();
        final boolean isLower = isLowerObj.booleanValue();
        // Message 2 goes with the lower bound and message 1 with the upper one; the bound placed
        // in the message follows the same flag.
        final int errorInt = isLower ? 2 : 1;
        jErrorList.add(new JtestError(err_loc.getStartLine(), err_loc.getStartLineOffset(), err_loc.getEndLine(),
          err_loc.getEndLineOffset(), getErrorMessage(errorInt, String.valueOf(switchCase.caseStatements().size()),
              String.valueOf(isLower ? getLower() : getUpper()))));
      }
      // The list holds zero or one error.
      return toJtestErrorArray(jErrorList);
    }

  }

  public CASE(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new CaseChecker());
    head_node.setErrorDisplay(new CaseError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPE;
  }

}
