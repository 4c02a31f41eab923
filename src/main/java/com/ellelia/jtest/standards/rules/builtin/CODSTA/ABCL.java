/*
 * Flags break and continue statements that carry a label, with four stored boolean options
 * deciding which kinds are checked and whether ones inside a switch case count. build installs
 * JumpChecker and JumpError on break and continue nodes and copies the options into fields.
 * JumpChecker reads those fields on each call. When it accepts a node it stores the statement
 * under the "ERROR" attribute, and JumpError turns that into one error at the statement's keyword.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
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
import java.util.List;

/**
 * Reports labeled break and continue statements.
 */
public final class ABCL extends AbstractParameterizedRule {

  /**
   * All four flags stay false until build reads the stored values, and while all are false the
   * checker returns FALSE for every node.
   */
  private boolean               _flagBreak = false;
  private boolean               _flagContinue = false;
  private boolean               _flagSwitchB = false;
  private boolean               _flagSwitchC = false;

  private final class JumpChecker implements IJavaNodeChecker {
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      // inSwitch is true when getEnclosingNode finds a SWITCH_CASE ancestor. For example, with
      // FLAG_SWITCH_C off, a labelled continue under a switch case returns FALSE; with it on, the
      // label is non-null and the node is reported.
      boolean inSwitch = (null != javanode.getEnclosingNode(new int[] { IXASTNode.SWITCH_CASE }));
      int nodeType = javanode.getNodeType();
      // break statement
      if (_flagBreak && nodeType == IXASTNode.BREAK_STATEMENT) {
        // With the switch flag off, a break that has an enclosing SWITCH_CASE node is never
        // reported, labelled or not.
        if (!_flagSwitchB && inSwitch) {
          return ICheckerType.FALSE;
        }
        IXBreakStatement breakStatement = (IXBreakStatement) javanode;
        // An unlabelled break falls through and, since it is not a continue statement, ends at the
        // final FALSE.
        if (breakStatement.getLabel() != null) {
          node.setAttribute("ERROR", breakStatement);
          return ICheckerType.TRUE;
        }
      }
      // continue statement
      if (_flagContinue && nodeType == IXASTNode.CONTINUE_STATEMENT) {
        if (!_flagSwitchC && inSwitch) {
          return ICheckerType.FALSE;
        }
        IXContinueStatement continueStatement = (IXContinueStatement) javanode;
        if (continueStatement.getLabel() != null) {
          node.setAttribute("ERROR", continueStatement);
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }
  }

  public ABCL(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new JumpChecker());
    head_node.setErrorDisplay(new JumpError());
    // The stored options are read into fields here. The checker consults these fields each time it
    // runs instead of capturing them when it is created.
    _flagBreak = getBooleanStoreValue(FLAG_BREAK);
    _flagContinue = getBooleanStoreValue(FLAG_CONTINUE);
    _flagSwitchB = getBooleanStoreValue(FLAG_SWITCH_B);
    _flagSwitchC = getBooleanStoreValue(FLAG_SWITCH_C);
  }

  // break and continue statements
  private static final int[] HEAD_NODES = new int[] {
    IXASTNode.BREAK_STATEMENT,
    IXASTNode.CONTINUE_STATEMENT
  };

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  public static final String FLAG_BREAK = "FLAG_BREAK";
  public static final boolean FLAG_BREAK_DEFAULT = true;

  public static final String FLAG_CONTINUE = "FLAG_CONTINUE";
  public static final boolean FLAG_CONTINUE_DEFAULT = true;

  public static final String FLAG_SWITCH_B = "FLAG_SWITCH_B";
  public static final boolean FLAG_SWITCH_B_DEFAULT = true;

  public static final String FLAG_SWITCH_C = "FLAG_SWITCH_C";
  public static final boolean FLAG_SWITCH_C_DEFAULT = true;

  private final class JumpError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
      // Only JumpChecker sets this attribute, and only for a statement whose label is non-null, so
      // nodeName below is not null for the nodes it stored.
      IXASTNode errorNode = (IXASTNode) node.getAttribute("ERROR");
      List<JtestError> errors = new ArrayList<JtestError>();
      if (errorNode != null) {
       IXSimpleName nodeName = null;
       IXASTNode nodePos = null;
       // Message 1 is used for break and message 2 for continue. Any node that is not a
       // BREAK_STATEMENT is treated as a continue statement.
       int msgId = 1;
       if (errorNode.getNodeType() == IXASTNode.BREAK_STATEMENT) {
         nodeName = ((IXBreakStatement) errorNode).getLabel();
         nodePos = ((IXBreakStatement) errorNode).getBreakKeyword();
       } else {
         nodeName = ((IXContinueStatement) errorNode).getLabel();
         nodePos = ((IXContinueStatement) errorNode).getContinueKeyword();
         msgId = 2;
       }
       // The position is the break or continue keyword rather than the whole statement, and the
       // label text fills the message.
       errors.add(new JtestError(getPosition(nodePos),
                      getErrorMessage(msgId,
                                      nodeName.toString()
                          )));
      }
      return toJtestErrorArray( errors );
    }
  }
}
