/*
 * Reports if, for, do and while conditions that contain more conditional && and || operators than
 * a configured limit. build reads the limit and the four per-statement switches from the rule's
 * stored parameters into fields, and IfChecker reads these fields on every check. The checker
 * walks the condition's nested infix expressions and counts conditional operators. When the count
 * exceeds the limit, it stores one JtestError under "ERROR", which IfError returns for display.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public final class ACCS extends AbstractParameterizedRule
{
  private final class IfChecker implements IJavaNodeChecker {
      public IfChecker() {
      }

      /**
       * Statement kinds whose switch is off return FALSE before any counting. The keyword chosen
       * here becomes part of the error message.
       */
      public CheckType.CType check( Node node, IXASTNode javanode) {
        IXExpression exp = null;
        String keyword;
        if(_bCheckIf && javanode.getNodeType() == IXASTNode.IF_STATEMENT){ // if statement
            final IXIfStatement ifstat = (IXIfStatement)javanode;
            exp = ifstat.getExpression();
            keyword = "if";

        }else if(_bCheckFor && javanode.getNodeType() == IXASTNode.FOR_STATEMENT){ // for statement
            final IXForStatement forStmt = (IXForStatement)javanode;
            // A for statement without a condition leaves exp null; generateInfixList then adds
            // nothing, so the count is zero.
            exp = forStmt.getExpression();
            keyword = "for";

        }else if(_bCheckDo && javanode.getNodeType() == IXASTNode.DO_STATEMENT){ // do statement
            final IXDoStatement doStmt = (IXDoStatement)javanode;
            exp = doStmt.getExpression();
            keyword = "do";

        }else if(_bCheckWhile && javanode.getNodeType() == IXASTNode.WHILE_STATEMENT){ // while statement
            final IXWhileStatement whileStmt = (IXWhileStatement)javanode;
            exp = whileStmt.getExpression();
            keyword = "while";
        } else{
            return FALSE;
        }

        final List<IXInfixExpression> list = new ArrayList<IXInfixExpression>();
        generateInfixList( list, exp );
        // The limit itself is allowed. With _maxOp 2, (a && b) || (c && d) collects three
        // operators and is reported, while a && b || c passes.
        if( list.size() > _maxOp ) {
            final JtestError err = new JtestError( getPosition(exp),
                    getErrorMessage(1, _maxOp, keyword ) );
            node.setAttribute("ERROR", err);
          return TRUE;
        } else {
          return FALSE;
        }
      }
      /**
       * Unwraps a parenthesized expression so that the infix expression inside it is walked.
       */
      private IXExpression fixIfParenthesized(IXExpression exp){
          if ( exp.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION ) { // parenthesized expression
            final IXParenthesizedExpression par = (IXParenthesizedExpression)exp;
            exp = par.getExpression();
          }
          return exp;
      }

      /**
       * Recurses into the left and then the right operand before adding the node itself. Only
       * infix expressions are followed, so operators inside method arguments, negations or ?:
       * expressions are not counted. Other operators are traversed but not added: a == b && c
       * counts one.
       */
      private void generateInfixList( List<IXInfixExpression> list, IXExpression exp ) {
        if( exp == null ) {
          return;
        }

        exp = fixIfParenthesized(exp);

        //do infix expressions in order
        if( exp.getNodeType() != IXASTNode.INFIX_EXPRESSION ) return;

        final IXInfixExpression infix = (IXInfixExpression)exp;
        final IXExpression left = infix.getLeftOperand();
        final IXExpression right = infix.getRightOperand();

        generateInfixList( list, left );
        generateInfixList( list, right );
        if( isConditionalOperator( infix.getOperator() ) )
          list.add(infix);
      }

      private boolean isConditionalOperator( final IXInfixExpression.Operator op ) {
        if( IXInfixExpression.Operator.CONDITIONAL_OR.equals( op ) ) {
          return true;
        } else if( IXInfixExpression.Operator.CONDITIONAL_AND.equals( op ) ) {
          return true;
        } else {
          return false;
        }
      }
  }//end IfChecker class

  // if, for, do and while statements
  private static final int[] HEAD_NODES = new int[] {
      IXASTNode.IF_STATEMENT,
      IXASTNode.FOR_STATEMENT,
      IXASTNode.DO_STATEMENT,
      IXASTNode.WHILE_STATEMENT
  };
  public static final int MAX_OPERATORS = 2;
  /**
   * Keys of the stored parameters that build reads with getIntStoreValue and getBooleanStoreValue.
   */
  public static final String NUM_INPUT = "NUM_INPUT";
  public static final String CHECK_IF = "CHECK_IF";
  public static final String CHECK_FOR = "CHECK_FOR";
  public static final String CHECK_DO = "CHECK_DO";
  public static final String CHECK_WHILE = "CHECK_WHILE";
  public static final boolean CHECK_IF_DEFAULT = true;
  public static final boolean CHECK_FOR_DEFAULT = false;
  public static final boolean CHECK_DO_DEFAULT = false;
  public static final boolean CHECK_WHILE_DEFAULT = false;

  public ACCS(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * These stay zero and false until build runs, and check depends on them, so build must come
   * before any check.
   */
  private int _maxOp = 0;
  private boolean _bCheckIf = false;
  private boolean _bCheckFor = false;
  private boolean _bCheckDo = false;
  private boolean _bCheckWhile = false;

  protected void build(final Node head_node) {
    this._maxOp = getIntStoreValue(NUM_INPUT);
    this._bCheckIf = getBooleanStoreValue(CHECK_IF);
    this._bCheckFor = getBooleanStoreValue(CHECK_FOR);
    this._bCheckDo = getBooleanStoreValue(CHECK_DO);
    this._bCheckWhile = getBooleanStoreValue(CHECK_WHILE);

    head_node.setNodeChecker( new IfChecker() );
    head_node.setErrorDisplay( new IfError() );
  }

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  static private final class IfError implements IJavaErrorDisplay {
      public IfError() { }

    /**
     * Ignores javanodes and returns the single error that check stored on the node under "ERROR".
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
        final JtestError err = (JtestError)node.getAttribute("ERROR");
        return toJtestErrorArray(err);
      }

  }
}
