/*
 * Checks the comment that should follow the closing brace of control structures. When built,
 * BraceChecker reads an on/off flag and a regular expression for each kind of construct. For each
 * visited node whose flag is on, it finds the closing brace, or the semicolon for do statements,
 * and looks at the next non-whitespace node. It reports a missing comment on the brace's line, or
 * a comment whose trimmed body fails that construct's expression. The resulting JtestError is
 * stored under the "ERROR" attribute; DefaultJavaSingleErrorDisplay is the error display.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * <dl>
 * <dt><b>Purpose</b><dd>Checks the comment that follows the closing brace
 * of control structures.
 */
public class CCB extends AbstractParameterizedRule {

  //PROPERTIES
  private static final int[] HEAD_NODES = new int[] {
      IXASTNode.IF_STATEMENT, IXASTNode.SWITCH_STATEMENT,
      IXASTNode.DO_STATEMENT, IXASTNode.FOR_STATEMENT,
      IXASTNode.ENHANCED_FOR_STATEMENT, IXASTNode.WHILE_STATEMENT, -125 };
  /**
   * Store keys whose values BooleanStringModel splits into an enabled flag and a regular
   * expression; ELSE_COMMENT is used for nodes of type -125.
   */
  public static final String IF_COMMENT = "IF_COMMENT";
  public static final String ELSE_COMMENT = "ELSE_COMMENT";
  public static final String SWITCH_COMMENT = "SWITCH_COMMENT";
  public static final String DO_COMMENT = "DO_COMMENT";
  public static final String FOR_COMMENT = "FOR_COMMENT";
  public static final String WHILE_COMMENT = "WHILE_COMMENT";
  
  private final class BraceChecker implements IJavaNodeChecker {
    // Boolean and String values for building reg. exp.
    private final boolean _bIfREObject, _bSwitchREObject, _bElseREObject,
        _bForREObject, _bWhileREObject, _bDoREObject;
    private final String _sIfREObject, _sSwitchREObject, _sElseREObject,
        _sForREObject, _sWhileREObject, _sDoREObject;

    /**
     * Settings are read once, when build creates the checker, so each build picks up the current
     * store values.
     */
    private BraceChecker() {
      // Initialize regular expression
      final BooleanStringModel ifREObject = new BooleanStringModel(
          getStringStoreValue(IF_COMMENT));
      _bIfREObject = ifREObject.getBooleanValue();
      _sIfREObject = ifREObject.getStringValue();
      final BooleanStringModel switchREObject = new BooleanStringModel(
          getStringStoreValue(SWITCH_COMMENT));
      _bSwitchREObject = switchREObject.getBooleanValue();
      _sSwitchREObject = switchREObject.getStringValue();
      final BooleanStringModel elseREObject = new BooleanStringModel(
          getStringStoreValue(ELSE_COMMENT));
      _bElseREObject = elseREObject.getBooleanValue();
      _sElseREObject = elseREObject.getStringValue();
      final BooleanStringModel forREObject = new BooleanStringModel(
          getStringStoreValue(FOR_COMMENT));
      _bForREObject = forREObject.getBooleanValue();
      _sForREObject = forREObject.getStringValue();
      final BooleanStringModel whileREObject = new BooleanStringModel(
          getStringStoreValue(WHILE_COMMENT));
      _bWhileREObject = whileREObject.getBooleanValue();
      _sWhileREObject = whileREObject.getStringValue();
      final BooleanStringModel doREObject = new BooleanStringModel(
          getStringStoreValue(DO_COMMENT));
      _bDoREObject = doREObject.getBooleanValue();
      _sDoREObject = doREObject.getStringValue();
    }

    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) {
      final String regExp;
      final int nodeType = javaNode.getNodeType();
      final IXStatement statement = (IXStatement) javaNode;
      final IXStatement statementBody = statement.getControlStatementBody();
      // A construct is checked only when its setting is enabled. FOR_STATEMENT and
      // ENHANCED_FOR_STATEMENT share the for expression. Any other type, or a disabled setting,
      // ends the check with FALSE.
      if (nodeType == IXASTNode.IF_STATEMENT && _bIfREObject) {
        regExp = _sIfREObject;
      } else if (nodeType == IXASTNode.SWITCH_STATEMENT && _bSwitchREObject) {
        regExp = _sSwitchREObject;
      } else if (nodeType == -125 && _bElseREObject) {
        regExp = _sElseREObject;
      } else if (nodeType == IXASTNode.DO_STATEMENT && _bDoREObject) {
        regExp = _sDoREObject;
      } else if ((nodeType == IXASTNode.FOR_STATEMENT || nodeType == IXASTNode.ENHANCED_FOR_STATEMENT)
          && _bForREObject) {
        regExp = _sForREObject;
      } else if (nodeType == IXASTNode.WHILE_STATEMENT && _bWhileREObject) {
        regExp = _sWhileREObject;
      } else {
        return ICheckerType.FALSE;
      }

      final IXBrace closeBrace;
      // Switch statements take the brace from the switch itself. Other constructs need a block
      // body to have a brace at all; a single-statement body returns FALSE.
      if (statementBody != null && nodeType != IXASTNode.SWITCH_STATEMENT) {
        // Block structure node
        if (statementBody.getNodeType() != IXASTNode.BLOCK) {
          return ICheckerType.FALSE;
        }
        closeBrace = ((IXBlock) statementBody).getCloseBrace();
      } else {
        // Switch node
        closeBrace = ((IXSwitchStatement) statement).getCloseBrace();
      }

      // Without a closing brace there is no position to check against.
      if (closeBrace == null) {
        return ICheckerType.FALSE;
      }

      final int startLine = closeBrace.getStartLine();
      final IXASTNode nextNode;
      final int errIndex;
      final INode semiColon;
      // For "do { ... } while (x);" the comment is expected after the semicolon, the error is
      // placed on the semicolon, and message 3 is used instead of 1.
      if (nodeType == IXASTNode.DO_STATEMENT) {
        // Do-While loop: compare comment with semi-colon, not with '}'
        nextNode = ((IXDoStatement) statement).getSemiColon().getNextNonWhitespaceNode();
        errIndex = 3;
        semiColon = ((IXDoStatement) statement).getSemiColon();
      } else {
        nextNode = closeBrace.getNextNonWhitespaceNode();
        errIndex = 1;
        // semiColon only names the token whose position the missing-comment error uses; here that
        // is the brace.
        semiColon = closeBrace;
      }
      // Example: "} // end if" on the brace's line passes this test, while a comment on the
      // following line, or none at all, is reported as missing at the brace or semicolon.
      if (isCommentLine(startLine, nextNode)) {
        node.setAttribute("ERROR", new JtestError(getPosition(semiColon),
            getErrorMessage(errIndex)));
        return ICheckerType.TRUE;
      } else if (nextNode instanceof IXNonJavadocComment) {
        final String commBody = ((IXNonJavadocComment) nextNode).getBody().trim();
        // On a mismatch the error points at the comment itself, and the message includes the
        // expected expression.
        if (!isValidRegExp(regExp, commBody, true)) {
          node.setAttribute(
              "ERROR",
              new JtestError(getPosition(nextNode), getErrorMessage(2,
                  regExp)));
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }

    //True unless a comment follows on the same line.
    private boolean isCommentLine(final int startLine, final IXASTNode nextNode) {
      // startLine is always the brace's line, so for do statements the comment after the semicolon
      // must also sit on the brace's line.
      return !(startLine == nextNode.getStartLine() && (nextNode.getNodeType() == -120 || nextNode.getNodeType() == -119));
    }
  }

  public CCB(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
    // A new checker is made on each build, so the settings read in its constructor stay current.
    headNode.setNodeChecker(new BraceChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
