/*
 * Reports spaces between a dot and the neighbouring token on the same line. The static checker
 * compares the dot's offsets with those of the nearest nodes before and after it that are not
 * whitespace or comments, and stores the start and end of the offending span as node attributes.
 * The inner error display reads those attributes back to build the error. Whitespace that crosses
 * a line is never reported, because each side is tested only when both nodes share a line.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDot;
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
 * Ensures that there are no spaces surrounding "." operators.
 *
 */
public final class DOT extends JavaRule {

  private static final class ParenthesesChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXDot dot = (IXDot) javanode;
      boolean hasError = false;

      // These defaults start the range just after the dot and end it at the dot's start. Each side
      // that has a gap overwrites one end, so with spaces on both sides the range spans from after
      // the previous node to the start of the next.
      int startLine = javanode.getEndLine();
      int startLineOffset = javanode.getEndColumn() + 1;
      int endLine = javanode.getStartLine();
      int endLineOffset = javanode.getStartColumn();

      IXASTNode previousNode = dot.getPreviousNonWhitespaceAndCommentNode();
      IXASTNode nextNode = dot.getNextNonWhitespaceAndCommentNode();
    
      // A gap exists when the offsets are not adjacent: in "a . b", a ends at offset 0 and the dot
      // starts at 2, and 0 + 1 < 2.
      if(previousNode != null &&
          previousNode.getEndLine() == dot.getStartLine() && 
          previousNode.getEndPosition() + 1 < dot.getStartPosition()) {
        hasError = true;
        startLine = previousNode.getEndLine();
        startLineOffset = previousNode.getEndColumn() + 1;
      }

      if(nextNode != null &&
          nextNode.getStartLine() == dot.getEndLine() && 
          nextNode.getStartPosition() - 1 > dot.getEndPosition()) {
        hasError = true;
        endLine = nextNode.getStartLine();
        endLineOffset = nextNode.getStartColumn();
      }
      
      if (hasError) {
        // Positions are stored as {line, column} pairs for ParenthesesError to read.
        node.setAttribute(START_POS, new Integer[] {Integer.valueOf(startLine), Integer.valueOf(startLineOffset)});
        node.setAttribute(END_POS, new Integer[] {Integer.valueOf(endLine), Integer.valueOf(endLineOffset)});
        return ICheckerType.TRUE;
      }
      
      return ICheckerType.FALSE;
    }

  }

  private static final int[] NODE_TYPE = { -108 };

  private static final String START_POS = "START_POS";
  private static final String END_POS = "END_POS";

  public DOT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @SuppressWarnings("unchecked")
  protected void build(Node head_node) {
    head_node.setNodeChecker(new ParenthesesChecker());
    head_node.setErrorDisplay(new ParenthesesError());
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPE;
  }

  /**
   * Non-static so that it can call the rule's getErrorMessage.
   */
  private final class ParenthesesError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> nodes, Node<IXASTNode, IXCompilationUnit> node) {
      Integer[] startPosition = (Integer[]) node.getAttribute(START_POS);
      Integer[] endPosition = (Integer[]) node.getAttribute(END_POS);

      // The checker sets both attributes together; when either is missing the method returns null
      // rather than an empty list.
      if (startPosition != null && endPosition != null) {
        JtestError error = new JtestError(startPosition[0].intValue(), startPosition[1].intValue(), endPosition[0].intValue(),
          endPosition[1].intValue(), getErrorMessage(1));
        return toJtestErrorArray(error);
      } else {
        return null;
      }
    }

  }

}
