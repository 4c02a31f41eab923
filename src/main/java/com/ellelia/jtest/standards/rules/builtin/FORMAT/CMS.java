/*
 * Checks the characters between a cast's closing parenthesis and its operand. In one-space mode
 * (CAST_SPACE 0, the default) the gap must be exactly one character. In any other mode the gap
 * must be empty, and check records on the node whether the excess was one character or more so
 * that getErrors can pick the message. A gap containing a line break is never reported, and build
 * reads CAST_SPACE before delegating to the superclass build.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.RuleType;
import com.ellelia.jtest.standards.rules.framework.java.SelfBuildJavaRule;

import java.util.List;

public class CMS extends SelfBuildJavaRule {

  public static final String ONE_SPACE_DIFF = "ONE_SPACE_DIFF";
  public static final String CAST_SPACE = "CAST_SPACE";
  public static final String ONE_CAST_SPACE = "ONE_CAST_SPACE";
  public static final String NO_CAST_SPACE = "NO_CAST_SPACE";
  private static final String NUM_OF_SPACES = "NUM_OF_SPACES";
  private static final String SINGLE = "SINGLE";
  public static final int CAST_SPACE_DEFAULT = 0;

  /**
   * Only zero versus nonzero matters, as isOneSpace shows.
   */
  private int _castSpace = CAST_SPACE_DEFAULT;

  public CMS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate, IXASTNode.CAST_EXPRESSION);
  }

  @SuppressWarnings("unchecked")
  public CheckType.CType check(Node node, IXASTNode javaNode) {
    // Virtual nodes are never reported.
    if(javaNode.isVirtualNode()) return ICheckerType.FALSE;
    IXCastExpression xcast = (IXCastExpression)javaNode; 
    // The gap runs from one past the parenthesis's end position to the operand's start offset in
    // the file content. For "(String) obj" it holds one character; for "(String)obj" it holds
    // none.
    int sp = xcast.getCloseParenthesis().getEndPosition() + 1;
    int ep = xcast.getExpression().getStartPosition();
    String source = getCompilationUnit().getFileContent();
    String gap = source.substring(sp, ep);
    if(gap.indexOf('\r') >= 0 || gap.indexOf('\n') >= 0){//there should not be any newline present in between the parentheses and the cast expression
      return ICheckerType.FALSE;
    }
    boolean is_one_space = isOneSpace();
    if(is_one_space) {
      // Exactly one character passes, so both "(T)x" and "(T)  x" are violations in this mode.
      if(gap.length() == 1) {
        return ICheckerType.FALSE;
      } else {
        return ICheckerType.TRUE;
      }
    }
    else {
      // An empty gap passes; otherwise the gap length selects the SINGLE or MULTIPLE attribute.
      if(gap.length() == 0) {
        return ICheckerType.FALSE;
      }
      if(gap.length() == 1) {
        node.setAttribute(NUM_OF_SPACES, SINGLE);
        return ICheckerType.TRUE;
      }
      else if (gap.length() > 1) {
        node.setAttribute(NUM_OF_SPACES, RuleType.MULTIPLE);
        return ICheckerType.TRUE;
      }
    }
    // Tell Jtest that the rule is not violated
    return ICheckerType.FALSE;
  }

  /**
   * Returns the jtest errors corresponding to the list of 
   * java nodes.
   */
  @SuppressWarnings("unchecked")
  public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
    if(javaNodes.size() > 0) {
      IXCastExpression xcast = (IXCastExpression)javaNodes.get(0);
      int startLine = xcast.getCloseParenthesis().getStartLine();
      int startColumn = xcast.getCloseParenthesis().getEndColumn() + 1;
      int endLine = xcast.getExpression().getStartLine();
      int endColumn = xcast.getExpression().getStartColumn();
      // The range runs from the column after the parenthesis to the operand's start column; with
      // no gap both ends fall on the same column.
      if(startLine == endLine && startColumn == endColumn) {
        startColumn = xcast.getCloseParenthesis().getEndColumn() + 1; 
        endColumn = startColumn;
      }
      ErrorPosition errorPosition = new ErrorPosition(startLine, startColumn, endLine, endColumn); 
      JtestError error = null; 
      // One-space mode uses message 1 and tags the marker with ONE_SPACE_DIFF. The other mode uses
      // message 2 or 3 according to the attribute set in check, and reports nothing when check
      // left it unset.
      if(isOneSpace()) {
        error = new JtestError(errorPosition, getErrorMessage(1)); 
        error.addExtraMarkerAttribute(ONE_SPACE_DIFF, "true");
      } else {
        if(node.getAttribute(NUM_OF_SPACES) == null) {
          return NO_ERROR;
        }
        if (node.getAttribute(NUM_OF_SPACES).equals(SINGLE)) {
          error = new JtestError(errorPosition, getErrorMessage(2));
        } else {
          error = new JtestError(errorPosition, getErrorMessage(3));
        }        
      }
      return toJtestErrorArray(error);      
    } else {
      return NO_ERROR;
    }
  }

  /**
   * True only when CAST_SPACE is 0.
   */
  private boolean isOneSpace() {
    if (_castSpace == 0) {
      return true;
    }
    return false;
  }

  protected void build(Node headNode) {
    _castSpace = getIntStoreValue(CAST_SPACE);
    super.build(headNode);
  }
}
