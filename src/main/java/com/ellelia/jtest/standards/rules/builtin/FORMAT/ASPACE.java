package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXDimension;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.text.MessageFormat;

/**
 * ASPACE rule describes there must be n spaces between the [ ] operator 
 * expression(s) and any primary expression.
 * Here [ ] operator expression may be: "array access expression", "array type definition", "array dimensions" (dimensions comes from array creation or array type definition).
 * User give n by property "Number of Spaces".
 *
 */

public class ASPACE extends AbstractParameterizedRule implements IJtestLogger {

  /**
   * Measures the gap between the bracket of an array access, array type or dimension and the node
   * just before it.
   */
  private final class NoStaticChecker implements IJavaNodeChecker, IJtestLogger {

    NoStaticChecker() {}

    @Override
    public CheckType.CType check(Node node, IXASTNode javaNode) {
      // Virtual nodes are never reported.
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      // The cases match TYPE_DECLS. Any other type is logged as a warning and yields no violation.
      switch (javaNode.getNodeType()) {
        case IXASTNode.ARRAY_ACCESS :
          return processArrayAccess(node, (IXArrayAccess) javaNode);
        case IXASTNode.ARRAY_TYPE :
          return processArrayType(node, (IXArrayType) javaNode);
        case IXASTNode.DIMENSION :
          return processDimension(node, (IXDimension) javaNode);
        default :
          warnTrace(MessageFormat.format("Got unknown node type to process:{0}", javaNode.getClass()));
      }
      return ICheckerType.FALSE;
    }

    /**
     * @param node the corresponding rule node
     * @param javaNode arrayType node
     * @return the check result
     */
    private CheckType.CType processArrayType(Node node, IXArrayType javaNode) {
      if (!javaNode.getApiLevel().isLower(ApiLevel.JLS8)) {
        //Since Java8, array type checked by "Array Dimensions" branch
        return ICheckerType.FALSE;
      }
      IXBracketBlock bracketBlock = javaNode.getBracketBlock();
      int brackStart = bracketBlock.getStartPosition();

      // Comments are skipped as well as whitespace, so a comment between the operand and the
      // bracket widens the measured gap.
      IXASTNode previous = bracketBlock.getPreviousNonWhitespaceAndCommentNode();

      return doCheck(node, bracketBlock, brackStart, previous);
    }

    /**
     * @param node the corresponding rule node
     * @param javaNode arrayAccess node to be checked
     * @return the check result
     */
    private CheckType.CType processArrayAccess(Node node, IXArrayAccess javaNode) {
      IXBracketBlock bracketBlock = javaNode.getBracketBlock();
      int brackStart = bracketBlock.getStartPosition();

      IXASTNode previous = bracketBlock.getPreviousNonWhitespaceAndCommentNode();

      return doCheck(node, bracketBlock, brackStart, previous);
    }

    /**
     * @param node the corresponding rule node
     * @param dimension dimension node to be checked
     * @return the check result
     */
    private CheckType.CType processDimension(Node node, IXDimension dimension) {
      IXASTNode previous = dimension.getPreviousNonWhitespaceAndCommentNode();

      int startPosition = dimension.getStartPosition();
      return doCheck(node, dimension, startPosition, previous);
    }

    /**
     * @param node the corresponding rule node
     * @param checkedNode permanent node
     * @param brackStart start position of first dimension
     * @param previousNode previous non whitespace and comment node
     * @return the check result
     */
    protected CheckType.CType doCheck(Node node, IXASTNode checkedNode, int brackStart, IXASTNode previousNode) {
      // Positions must differ by exactly one more than the configured count. With 0 spaces,
      // prevEnd 10 and brackStart 11 pass, while `a [`, where brackStart is 12, is a violation.
      int prevEnd = previousNode.getEndPosition();
      int difference = brackStart - prevEnd;

      if (difference != _intNumSpaces + 1) {
        JtestError error = new JtestError(getPosition(checkedNode), getErrorMessage(1));
        // The marker carries the configured count as its stored string, not the parsed int.
        error.addExtraMarkerAttribute(ASPACERROR, getStringStoreValue(NUM_OF_SPACES));
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

  }

  /**
   * Array-related node types checked by this rule
   */
  private static final int[] TYPE_DECLS = {
    //* Array Type 
    5,
    //* Array access
    2,
    //* ArrayDimensions
    85 };

  @Override
  protected void build(Node headNode) {
    headNode.setNodeChecker(new NoStaticChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    // The count is read once here. The checker reads the field at check time, so build must run
    // before any node is checked.
    _intNumSpaces = getIntStoreValue(NUM_OF_SPACES);
  }

  /**
   * ASPACERROR
   */
  public final static String ASPACERROR = "ERR";

  @Override
  protected int[] getHeadNodeTypes() {
    return TYPE_DECLS;
  }

  /**
   * NUM_OF_SPACES
   */
  public final static String NUM_OF_SPACES = "Number of Spaces";

  /**
   * the default value of NUM_OF_SPACES
   */
  public final static String NUM_OF_SPACES_DEFAULT = "0";

  /**
   * The integer value of NUM_OF_SPACES
   */
  private int _intNumSpaces = 0;

  /**
   * @param ruleTemplate the rule template
   */
  public ASPACE(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

}
