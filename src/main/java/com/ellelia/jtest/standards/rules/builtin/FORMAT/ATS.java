package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXWhitespaces;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ATS rule is used to find trailing spaces at the end of lines.
 *
 */
public final class ATS extends AbstractParameterizedRule {

  /**
   * Runs once per compilation unit and scans every line for whitespace after the last real token.
   */
  private final class TrailingSpaceChecker implements IJavaNodeChecker {

    TrailingSpaceChecker() {};

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      // The cast holds because COMP_UNITS lists only compilation units.
      IXCompilationUnit unit = (IXCompilationUnit) javanode;

      List<Info> errors = checkTrailingSpace(unit);
      if (errors.size() == 0) {
        return ICheckerType.FALSE;
      }
      // The key "ERROR" must match the one TrailingSpaceError reads.
      node.setAttribute("ERROR", errors);
      return ICheckerType.TRUE;
    }

    /**
     * Find lines which there are trailing spaces behind 'non-WhiteSpaces and non-new lines'.
     * Empty lines with space(s) are also reported when enabled.<br>
     * For example, 'abc ' is a kind of violation. We should remove the right side space after 'c'.
     * 
     * @param unit compilation unit
     * @return error set
     */
    private List<Info> checkTrailingSpace(IXCompilationUnit unit) {
      List<Info> errors = new ArrayList<Info>();
      int endLineNum = unit.getEndLine();

      // Line numbers are 1-based and run through getEndLine inclusive. Null lines and lines
      // reported as empty are skipped.
      for (int i = 1; i <= endLineNum; i++) {
        IXLine currentLine = unit.getLineNode(i);
        if (currentLine == null || currentLine.isEmptyLine()) {
          continue;
        }

        int spaceStartLine = -1;
        int spaceStartLineOffset = -1;
        int spaceEndLine = -1;
        int spaceEndLineOffset = -1;

        List<?> tokens = currentLine.getTokens();

        // Whitespace-only lines are reported only when the flag is on. The range then covers the
        // whole line, and only if its first token is one of the two whitespace kinds tested.
        if (isBlankLine(currentLine)) {
          if (!_flagEmptyLineWithSpace) {
            continue;
          }
          /*
           * case:
           * _x
           * For this instance, there is a trailing space in a empty line,we should 
           * remove the space(s).
           */
          if (!tokens.isEmpty() && (((IXASTNode) tokens.get(0)).getNodeType() == -100 || ((IXASTNode) tokens.get(0)).getNodeType() == -101)) {
            spaceStartLine = currentLine.getStartLine();
            spaceStartLineOffset = currentLine.getStartColumn();
            spaceEndLine = currentLine.getEndLine();
            spaceEndLineOffset = currentLine.getEndColumn();
          }
        } else {
          // If the last non-whitespace token is also the last token, nothing trails it and the
          // line is clean.
          int lastNonWhiteSpaceTokenIndex = tokens.lastIndexOf(currentLine.getLastNonWhitespaceToken());

          if (lastNonWhiteSpaceTokenIndex == tokens.size() - 1) {
            continue;
          }

          IXASTNode tokenAfterLastNonWhiteSpaceToken = (IXASTNode) tokens.get(lastNonWhiteSpaceTokenIndex + 1);
          
          // A comment token with no previous node is stepped over, and the token after it is
          // examined instead. If no token follows it, the line is clean.
          if (tokenAfterLastNonWhiteSpaceToken.getNodeType() == -135 && tokenAfterLastNonWhiteSpaceToken.getPreviousNode() == null) {
            /*
             * ex. "1L;/* THIS COMMENT AVOID AUTO-FORMATTED * /_"
             *   
             * auto-formatter will put comment to previous line and make previous space not leading or trailing space.
             */
            int nextTokenIndex = lastNonWhiteSpaceTokenIndex + 2;
            if (nextTokenIndex >= tokens.size()) {
              continue;
            }
            tokenAfterLastNonWhiteSpaceToken = (IXASTNode) tokens.get(nextTokenIndex);
          }
          
          // The reported range ends at the second-to-last token, so the line's final token is
          // never part of it.
          if (tokenAfterLastNonWhiteSpaceToken.getNodeType() != -102) {
            spaceStartLine = tokenAfterLastNonWhiteSpaceToken.getStartLine();
            spaceStartLineOffset = tokenAfterLastNonWhiteSpaceToken.getStartColumn();
            spaceEndLine = ((IXASTNode) tokens.get(tokens.size() - 2)).getEndLine();
            spaceEndLineOffset = ((IXASTNode) tokens.get(tokens.size() - 2)).getEndColumn();
          }
        }

        // -1 is the sentinel for "nothing found on this line".
        if (spaceStartLine != -1) {
          errors.add(new Info(spaceStartLine, spaceStartLineOffset, spaceEndLine, spaceEndLineOffset));
        }
      }

      return errors;
    }

    /**
     * Judges the input line is blank or not. A line that only contains whitespace tokens
     * is considered as blank line.
     * Block comment is not considered as blank line.
     *
     * @param currentLine line to check
     * @return whether the line is blank
     */
    private boolean isBlankLine(IXLine currentLine) {
      // An empty token list also counts as blank. Any token that is not IXWhitespaces, such as a
      // block comment, makes the line non-blank.
      List<?> tokens = currentLine.getTokens();
      for (Iterator<?> iter = tokens.iterator(); iter.hasNext();) {
        if (!(iter.next() instanceof IXWhitespaces)) {
          return false;
        }
      }
      return true;
    }
  }

  private static final int[] COMP_UNITS = new int[] {
    IXASTNode.COMPILATION_UNIT
  };

  /**
   * Store the flag whether to show errors for an empty line with space(s).
   */
  public static final String FLAG_EMPTY_LINE_WITH_SPACE = "FLAG_EMPTY_LINE_WITH_SPACE";

  /**
   * whether to show errors for an empty line with space(s) by default is FALSE
   */
  public static final boolean DEFAULT_FLAG_EMPTY_LINE_WITH_SPACE = false;

  /**
   * Stays false unless build reads the property as true.
   */
  private boolean _flagEmptyLineWithSpace = false;

  /**
   * @param ruleTemplate
   */
  public ATS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // Read before the checker is created. The checker consults the field on every check.
    _flagEmptyLineWithSpace = getBooleanStoreValue(FLAG_EMPTY_LINE_WITH_SPACE);
    head_node.setNodeChecker(new TrailingSpaceChecker());
    head_node.setErrorDisplay(new TrailingSpaceError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return COMP_UNITS;
  }

  private final class TrailingSpaceError implements IJavaErrorDisplay {

    @SuppressWarnings("unchecked")
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      List<JtestError> errorList = new ArrayList<JtestError>();
      List<Info> trailingSpaceList = (List<Info>) node.getAttribute("ERROR");
      if (trailingSpaceList != null) {
        JtestError error = null;
        for (Info info : trailingSpaceList) {
          // One error per Info, spanning exactly that start and end line and column.
          error = new JtestError(info.getStartLine(), info.getStartLineOffset(), info.getEndLine(), info.getEndLineOffset(), getErrorMessage(1));
          errorList.add(error);
        }
      }
      return toJtestErrorArray(errorList);
    }
  }

  /**
   * Location of a trailing space.
   */
  private static final class Info {

    private final int _startLine;
    private final int _startLineOffset;
    private final int _endLine;
    private final int _endLineOffset;

    /**
     * Constructor
     * @param startLine
     * 		start line of trailing space
     * @param startLineOffset
     * 		start line offset of trailing space
     * @param endLine
     * 		end line of trailing space
     * @param endLineOffset
     * 		end line offset of trailing space
     */
    private Info(int startLine, int startLineOffset, int endLine, int endLineOffset) {
      _startLine = startLine;
      _startLineOffset = startLineOffset;
      _endLine = endLine;
      _endLineOffset = endLineOffset;
    }

    /**
     * Get the end line of the trailing space
     * @return
     * 		the end line
     */
    public int getEndLine() {
      return _endLine;
    }

    /**
     * Get the end line offset of the trailing space
     * @return
     * 		the end line offset
     */
    public int getEndLineOffset() {
      return _endLineOffset;
    }

    /**
     * Get the start line of the trailing space
     * @return
     * 		the start line
     */
    public int getStartLine() {
      return _startLine;
    }

    /**
     * Get the start line offset of the trailing space
     * @return
     * 		the start line offset
     */
    public int getStartLineOffset() {
      return _startLineOffset;
    }
  }
}
