/*
 * Checks single-line and C-style comments that share a line with code and reports localisation
 * markers that do not match the string literals on that line. The checker counts the line's string
 * literals. A C-style comment whose trimmed body is NOI18N is flagged when the line has no
 * literals. Other comments are scanned for numbered NON-NLS markers: each number above the literal
 * count is flagged, and every marker is flagged when the line's first literal reports the NOI18N
 * form. Found errors are stored under the node attribute "ERRORS", which the error display reads
 * back.
 */
package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.math.UInteger;

import java.util.ArrayList;
import java.util.List;

public class UNLS extends JavaRule {

  private final class UnusedCommentChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      IXNonJavadocComment comm = (IXNonJavadocComment) javanode;
      String body = comm.getComment();
      IXLine line = comm.getStartLineNode();
      int lineNum = comm.getStartLine();
      // A comment on a comment-only line is checked only when the previous non-whitespace node
      // ends on that same line; otherwise the rule returns FALSE at once.
      if (line.isCommentLine()) { //comment line
        IXASTNode prevNode = comm.getPreviousNonWhitespaceNode();
        if (prevNode == null || prevNode.getEndLine() != lineNum) {
          return ICheckerType.FALSE;
        }
      }
      // string literals on the same line
      List<IXStringLiteral> strLits = line.findNodes(new int[] {IXASTNode.STRING_LITERAL});
      // Markers are numbered against this count of literals on the comment's start line.
      int numLits = strLits.size();
      boolean hasNOI18NComment = false;
      if (numLits != 0) {
        IXStringLiteral strLit = strLits.get(0);
        // Only the first literal on the line is consulted.
        if (strLit.isNOI80Comment()) {
          hasNOI18NComment = true;
        }
      }

      List<JtestError> errors = new ArrayList<JtestError>();
      // C-style comment
      if (-119 == comm.getNodeType()) {
        IXCStyleComment cComm = (IXCStyleComment) comm;
        // Flagged only when the line has no literals; C-style comments always return here, so
        // their bodies are never scanned for NON-NLS markers.
        if (NOI18N.equals(cComm.getBody().trim()) && numLits == 0) {
          final JtestError err = new JtestError(UNLS.this.getPosition(cComm),
                                                UNLS.this.getErrorMessage(2));
          errors.add(err);
          node.setAttribute("ERRORS", errors);
          return ICheckerType.TRUE;
        }
        return ICheckerType.FALSE;
      }

      int prevIndex = 0;
      int pos = 0;
      // Each pass finds the next marker at or after prevIndex. For example, with one literal on
      // the line, "//$NON-NLS-2$" yields digits "2" followed by '$', and 2 > 1 gives error 1.
      while ((pos = body.indexOf(NON_NLS_STR, prevIndex)) >= 0) {
        int digitPos = pos + NON_NLS_STR.length();
        int length = body.length();

        // A marker with nothing after it ends the scan.
        if (digitPos >= length) {
          break; // invalid comment
        } else {
          char ch = body.charAt(digitPos);
          StringBuffer digitStr = new StringBuffer("");
          // Collects the run of digits directly after the marker prefix.
          while (Character.isDigit(ch) && digitPos < length) {
            digitStr.append(ch);
            if ((++digitPos) >= length) {
              break;
            }
            ch = body.charAt(digitPos);
          }
          // If the digits run to the end of the body without a closing '$', the scan stops.
          if (digitPos >= length) { //invalid comment
            break;
          } else if (body.charAt(digitPos) != '$') {
            // An unterminated number is not reported, and the search resumes after the digits.
            prevIndex = digitPos;
            continue;
          }
          prevIndex = digitPos + 1;
          // "//$NON-NLS-$" has no digits and is skipped.
          if (digitStr.length() == 0) {
            continue;
          } else {
            int nlsNum = UInteger.parseInt(digitStr.toString());
            // The rebuilt marker text serves as the message argument and sets the error's width.
            String nonNLSComm = new StringBuilder(NON_NLS_STR).append(nlsNum).append('$').toString();
            if (hasNOI18NComment) {
              // Columns are inclusive: a comment at column 20 with pos 0 and a 13-character marker
              // spans columns 20 to 32.
              JtestError err = new JtestError(comm.getStartLine(),
                                               comm.getStartColumn() + pos,
                                               comm.getEndLine(),
                                              (comm.getStartColumn() + pos + nonNLSComm.length() - 1),
                                              UNLS.this.getErrorMessage(3, nonNLSComm));
              errors.add(err);
              continue;
            }
            // With two literals, marker 3 is flagged, while markers 1 and 2 pass.
            if (nlsNum > numLits) {
              JtestError err = new JtestError(comm.getStartLine(),
                                               comm.getStartColumn() + pos,
                                               comm.getEndLine(),
                                              (comm.getStartColumn() + pos + nonNLSComm.length() - 1),
                                              UNLS.this.getErrorMessage(1, nonNLSComm));
              errors.add(err);
            }
          }
        }
      }
      // Results are stored only on failure, so the attribute is set exactly when TRUE is returned.
      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  // single-line and C-style comments
  private static final int[] COMMENTS = new int[] {
    -120,
    -119,
  };

  private static final String NON_NLS_STR = "//$NON-NLS-";

  private static final String NOI18N = "NOI18N";

  public UNLS(JtestRuleTemplate ruletemplate) {
    super(ruletemplate);
  }

  /**
   * The checker and the display share state only through the node's "ERRORS" attribute.
   */
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new UnusedCommentChecker());
    head_node.setErrorDisplay(new UnusedCommentError());
  }

  protected int[] getHeadNodeTypes() {
    return COMMENTS;
  }

  private final static class UnusedCommentError implements
      IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
        Node<IXASTNode, IXCompilationUnit> node) {
      // Reads the list that the checker stored when it returned TRUE.
      List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
      return UNLS.toJtestErrorArray(errors);
    }

  }

}
