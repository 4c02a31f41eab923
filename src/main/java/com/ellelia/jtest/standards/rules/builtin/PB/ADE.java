package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Reports dangling else statements.
 * <br><br><b>BuiltIn location:</b>
 * <blockquote><pre>com\parasoft\jtest\standards\rules\builtin\PB\ADE.java</pre></blockquote>
 * 
 */
public class ADE extends AbstractParameterizedRule {

  /**
   * Constructs the rule.
   * @param ruleTemplate template to use when creating the Rule object.
   */
  public ADE(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Perform build steps including for the rule.  The build steps are used to construct
   * a rule that evaluates an AST tree.
   * @param headNode a node representing the root for evaluation.
   */
  protected void build(Node headNode) {
    headNode.setNodeChecker(new DanglingElseChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  /**
   * Get an array of types of java nodes that can be used as the starting
   * node when evaluating an AST.  It may be that more than
   * one type of node can be used as the starting node.
   * @return array containing node types to start an evaluation with
   * @see com.ellelia.jtest.parser.api.java.IXNodeType
   **/
  protected int[] getHeadNodeTypes() {
    // Only if statements are used, because check casts every head node to IXIfStatement with no
    // test.
    return IF_STMTS;
  }

  //The current node contains the if statement.  Rather than
  //searching the node's child list, a constant can be used to get
  //the node type.
  private static final int[] IF_STMTS = { IXASTNode.IF_STATEMENT };

  /**
   * Nested class used to determine a rule's validity.
   */
  private final class DanglingElseChecker implements IJavaNodeChecker {

    /**
     * Read once, when build creates the checker, so a changed INDENTATION value applies from the
     * next build.
     */
    private final boolean _bIndentationObj;

    private DanglingElseChecker() {
      _bIndentationObj = getBooleanStoreValue(INDENTATION);
    }
    
    /**
     * Evaluate the passed in java node to determine if a rule has been broken.
     * @param node the current instance of the graph through which an AST is being evaluated.
     * @param javanode An IXASTNode whose pattern will be evaluated.
     * @return type indicating validity.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXIfStatement ifStmt = (IXIfStatement) javanode;
      IXStatement thenStmt = ifStmt.getThenStatement();
      int ifStmtCol = ifStmt.getStartColumn();
      int ifStmtRow = ifStmt.getStartLine();
      // Only a then-branch that is itself an if statement is examined. Any other then-branch,
      // including a braced block, passes.
      if (thenStmt.getNodeType() == IXASTNode.IF_STATEMENT) {
        IXIfStatement ifStmt2 = (IXIfStatement) thenStmt;
        int ifStmt2Col = ifStmt2.getStartColumn();
        int ifStmt2Row = ifStmt2.getStartLine();
        // This is the inner if's else. An else on the outer if is not examined here.
        IXElseStatement elseStmt = ifStmt2.getOptionalElseStatement();
        if (elseStmt != null) {
          int elseStmtCol = elseStmt.getStartColumn();
          int elseStmtRow = elseStmt.getStartLine(); 
          // With INDENTATION on, the else passes if it starts in the inner if's column but not the
          // outer's, or on the inner if's line but not the outer's. Example: with the outer if at
          // column 1 and the inner at 5, an else on its own line at column 5 passes, while at
          // column 1 it is reported.
          boolean isError = false;
          // With indentation checking off, every such else is reported.
          if (!_bIndentationObj) {
            isError = true;
          } else if ((ifStmt2Col != elseStmtCol || ifStmtCol == elseStmtCol)
              && (ifStmt2Row != elseStmtRow || ifStmtRow == elseStmtRow))
          {
            isError = true;
          }
          if (isError) {
            // The error is placed on the else keyword, not on the whole statement.
            JtestError err = new JtestError(getPosition(elseStmt.getElseKeyword()),
                                            getErrorMessage(1));
            node.setAttribute("ERROR", err);
            return ICheckerType.TRUE;
          }
        }
      }
      return ICheckerType.FALSE;
    }
  }

  public static final String INDENTATION = "INDENTATION";
  public static final boolean DEFAULT_INDENTATION = false;
}
