package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports boolean &, |, &= and |=, and names the doubled operator in the message.
 */
public class USCL extends AbstractParameterizedRule {

  /**
   * Constructs the rule.
   * @param ruleTemplate template to use when creating the Rule object.
   */
  public USCL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Checks to see if violation occurs.
   */
  private final class ToStringChecker implements IJavaNodeChecker {
    /**
     * Check to see if a violation of the rule occurred for the passed in node
     * @param node The node in which the check happens
     * @param javanode The current node being checked
     * @return the Type of check for the node (Violation, No Violation, Incomplete).
     */
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      // At most one error is added per node. The list exists so the result can be stored under the
      // "ERRORS" attribute.
      List<JtestError> errors = new ArrayList<JtestError>();
      // ASSIGNMENT is the one type cast to IXAssignment here. It and INFIX_EXPRESSION must stay in
      // step with getHeadNodeTypes.
      if (javanode.getNodeType() == IXASTNode.ASSIGNMENT) {
        IXAssignment assign = (IXAssignment) javanode;
        //check that the assignment type is a boolean
        if (!assign.resolveTypeBinding().isBooleanType()) {
          return ICheckerType.FALSE; // abort the check if the evaluated type is not a boolean
        }
        IXAssignment.Operator operator = assign.getOperator();

        // Only the compound bitwise assignments are reported. A plain = or any other operator on a
        // boolean passes.
        if (IXAssignment.Operator.BIT_OR_ASSIGN.equals(operator)
            || IXAssignment.Operator.BIT_AND_ASSIGN.equals(operator)) {
          IXExpression expre = assign.getRightHandSide();

          //abort the check for some kinds of right-hand side expressions
          if (expre.getNodeType() == IXASTNode.FIELD_ACCESS
              || expre.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS
              || expre.getNodeType() == IXASTNode.QUALIFIED_NAME
              || expre.getNodeType() == IXASTNode.SIMPLE_NAME) {
            return ICheckerType.FALSE;
          }

          //Ignore the check for those methods declared in the properties
          if (expre.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            // The ignore list applies only when the right-hand side is itself a method call. A
            // call nested inside another expression is not matched.
            IXMethodInvocation methAcc = (IXMethodInvocation) expre;
            String methName = methAcc.getName().getIdentifier();
            // Entries are matched against the simple method name only, so they cannot tell
            // receivers or overloads apart. The first entry that isValidRegExp accepts ends the
            // check.
            for (String ignoreName : _ignoreList) {
              if (isValidRegExp(ignoreName, methName, false)) {
                return ICheckerType.FALSE;
              }
            }
          }

          //Ignore the check if the _bIgnoreIfComment flag is true and the source code has a comment 
          if (_bIgnoreIfComment && isCommentInTheSameLine(assign.getXOperator())) {
            return ICheckerType.FALSE;
          }
          //Ignore the check if the _bIgnoreIfCommentAbove flag is true and the source code has a comment in the line above
          if (_bIgnoreIfCommentAbove && isCommentInLineAbove(assign.getXOperator())) {
            return ICheckerType.FALSE;
          }

          // If the operator prints as "|=", errString is "|", and the message receives "||" and
          // "|=".
          String string = operator.toString();
          String errString = string.substring(0, 1);
          JtestError error = new JtestError(getPosition(assign),
                                            getErrorMessage(2,
                                                            new StringBuilder(
                                                                errString).append(errString).toString(),
                                                            string));
          errors.add(error);
        }
      } // end if
      else if (javanode.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
        IXInfixExpression infix = (IXInfixExpression) javanode;

        //check that the return type is boolean
        IXTypeBinding typeBinding = infix.resolveTypeBinding();
        // An unresolved result type gives no violation.
        if (XASTNodeUtil.isNullBinding(typeBinding)) {
          return ICheckerType.FALSE;
        }

        if (!typeBinding.isBooleanType()) {
          return ICheckerType.FALSE; // abort the check if the evaluated type is not a boolean
        }

        IXInfixExpression.Operator operator = infix.getOperator();
        // Only the single & and | forms are reported. The doubled forms are different operators
        // and never get here.
        if (IXInfixExpression.Operator.AND.equals(operator)
            || IXInfixExpression.Operator.OR.equals(operator)) {
          IXExpression expre = infix.getRightOperand();

          //Ignore the check for those methods declared in the properties
          if (expre.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            IXMethodInvocation methAcc = (IXMethodInvocation) expre;
            String methName = methAcc.getName().getIdentifier();
            // The result does not depend on the order of this step and the node-type exclusions
            // below, since each returns FALSE.
            for (String ignoreName : _ignoreList) {
              if (isValidRegExp(ignoreName, methName, false)) {
                return ICheckerType.FALSE;
              }
            }
          }

          //abort the check for some kinds of right operand expressions
          if (expre.getNodeType() == IXASTNode.FIELD_ACCESS
              || expre.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS
              || expre.getNodeType() == IXASTNode.QUALIFIED_NAME
              || expre.getNodeType() == IXASTNode.SIMPLE_NAME) {
            return ICheckerType.FALSE;
          }

          //Ignore the check if the _bIgnoreIfComment flag is true and the source code has a comment 
          if (_bIgnoreIfComment && isCommentInTheSameLine(infix.getXOperator())) {
            return ICheckerType.FALSE;
          }
          //Ignore the check if the _bIgnoreIfCommentAbove flag is true and the source code has a comment in the line above
          if (_bIgnoreIfCommentAbove && isCommentInLineAbove(infix.getXOperator())) {
            return ICheckerType.FALSE;
          }
          
          // For &, the message receives "&" and "&&".
          String string = operator.toString();
          JtestError error = new JtestError(getPosition(infix),
                                            getErrorMessage(1,
                                                            string,
                                                            new StringBuilder(string).append(string).toString()));
          errors.add(error);
        }
      } // end if      

      // Both ignore flags and the ignore list are read from the enclosing rule on each call, not
      // captured when the checker is created.
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else
        return ICheckerType.FALSE; // there is no violation  

    } // end method

    /*
     * Returns whether there is a comment in the same line in the location of xNode.
     * Example: 
     *    if (b1 & true) { // The location of xNode is between b1 and true, and it is in the same line as the comment //
     */
    private boolean isCommentInTheSameLine(IXASTNode xNode) {
      // With no line node there is nothing to compare against, so no comment is assumed.
      IXLine xLine = xNode.getStartLineNode();
      if (xLine == null) {
        return false;
      }
      IXASTNode xLastNonCommentToken = xLine.getLastNonWhitespaceAndCommentToken();
      if (xLastNonCommentToken == null) {
        return false;
      }
      // This is the first comment after the last code token on xNode's line. If it starts on that
      // line, the line ends with a comment.
      IXASTNode lastCommentNode = xLastNonCommentToken.getNextNode(IXNodeType.COMMENT);
      if (lastCommentNode == null) {
        return false;
      }
      if (lastCommentNode.getStartLine() == xNode.getStartLine()) {
        return true;
      }
      // Otherwise a comment after xNode counts only if it starts on no later line and at no later
      // column than the next code token.
      IXASTNode nextNonCommentNode = xNode.getNextNonSpaceAndCommentNode();
      IXASTNode nextCommentNode = xNode.getNextNode(IXNodeType.COMMENT);
      if (nextCommentNode != null && nextNonCommentNode != null) {
        if (nextCommentNode.getStartLine() > nextNonCommentNode.getStartLine()) {
          return false;
        }
        if (nextCommentNode.getStartColumn() > nextNonCommentNode.getStartColumn()) {
          return false;
        }
        return true;
      }
      return false;
    }

    /**
     * Returns whether the line above the location of xNode contains only
     * comments and at least one comment.
     * Example:
     *    // a comment in the line above //
     *    if (b1 & true) { // The location of xNode is between b1 and true //
     */
    private boolean isCommentInLineAbove(IXASTNode xNode) {
      // The first line of a file has no previous line, so it never counts.
      IXLine xLine = xNode.getStartLineNode();
      if (xLine == null) {
        return false;
      }
      IXLine xPreviousLine = xLine.getPreviousLine();
      if (xPreviousLine == null) {
        return false;
      }
      //if the line above contains usual tokens, the result is false
      if (xPreviousLine.getFirstNonWhitespaceAndCommentToken() != null) {
        return false;
      }
      //line contains only comments or white spaces
      if (xPreviousLine.getTokens(IXNodeType.COMMENT).isEmpty()) {
        return false;
      }
      return true;
    }
  }

  /**
   * Holds the patterns split from the IGNORE_METHODS value. The HashSet drops duplicates and keeps
   * no order, so no entry may rely on being tried before another.
   */
  private Set<String> _ignoreList = null;
  public static final String IGNORE_METHODS = "IGNORE_METHODS";
  public static final String DEFAULT_IGNORE_CLASS = "^remove[.]*;^add[.]*";
  public static final String SEPARATOR = ";";

  private boolean _bIgnoreIfComment = false;
  public static final String IGNORE_IF_COMMENT = "IGNORE_IF_COMMENT";

  private boolean _bIgnoreIfCommentAbove = false;
  public static final String IGNORE_IF_COMMENT_ABOVE = "IGNORE_IF_COMMENT_ABOVE";

  /**
   * Perform build steps for the rule.
   * @param headNode The starting node for the rule. It the tree is not 
   * specified, then the root of the tree is provided.  
   * If the head node types are specified in the rule file, 
   * then the headnode is a node of one of the specified types.
   */
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    // The set is rebuilt on every build, so a changed IGNORE_METHODS value replaces the old
    // entries. Entries are split on SEPARATOR.
    _ignoreList = new HashSet<String>(new ListModel(this.SEPARATOR).load(getStringStoreValue(this.IGNORE_METHODS)).getList());

    headNode.setNodeChecker(new ToStringChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());

    // The checker reads these fields when check runs, so setting them after setNodeChecker still
    // takes effect.
    _bIgnoreIfComment = getBooleanStoreValue(this.IGNORE_IF_COMMENT);
    _bIgnoreIfCommentAbove = getBooleanStoreValue(this.IGNORE_IF_COMMENT_ABOVE);
  }

  /**
   * Returns XASTNode IDs that are used as head nodes for the rule.  If the
   * rule file specifies IDs, then the specified ones override the ones that
   * were returned by this method.
   * @return the assignment and infix expression node types.
   */
  protected int[] getHeadNodeTypes() {
    // These types must match the two branches in ToStringChecker.check. Any other type falls
    // through to FALSE.
    return new int[] { IXASTNode.ASSIGNMENT, IXASTNode.INFIX_EXPRESSION };
  }
}
