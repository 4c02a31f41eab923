/*
 * Flags methods that contain more NOT prefix operators than a configured maximum. build reads the
 * limit once into _maxNegationOp. MethodChecker then counts the operators found under each method
 * declaration and, when the count exceeds the limit, stores it on the rule node under NUM_NEG_OP.
 * MethodError later reads that attribute back to build the message, so the checker must have run
 * on the same node first.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.math.UInteger;

import java.util.List;

/**
 * Checker for methods that contain more than N negation operators
 */
public class DUN extends AbstractParameterizedRule {

  /**
   * Set of head nodes - method decl's
   */
  private static final int[] HEAD_NODES = { IXASTNode.METHOD_DECLARATION };

  /**
   * Name of max negation op option.
   */
  public static final String MAX_NEGATION_OP = "MAX_NEGATION_OP";

  /**
   * Default max negation operators for a method definition
   */
  public static final int DEFAULT_NEGATION_OP = 2;

  /**
   * Attribute key shared by MethodChecker, which writes the count, and MethodError, which reads
   * it.
   */
  private static final String NUM_NEG_OP = "NUM_NEG_OP";

  private int _maxNegationOp;

  /**
   * Constructor.
   */
  public DUN( final JtestRuleTemplate ruleTemplate ) {
    super(ruleTemplate);
    // Placeholder only; build overwrites it from the MAX_NEGATION_OP option before any check runs.
    _maxNegationOp = 0;
  }

  protected void build( final Node<IXASTNode, IXCompilationUnit> head_node ) {
    _maxNegationOp = UInteger.parseInt(getStringStoreValue(MAX_NEGATION_OP));
    head_node.setNodeChecker(new MethodChecker());
    head_node.setErrorDisplay(new MethodError());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class MethodChecker implements IJavaNodeChecker {
    public CheckType.CType check( final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode ) throws Exception {
      IXMethodDeclaration method_decl = (IXMethodDeclaration) javanode;
      // prefix expressions
      List<IXPrefixExpression> nodes = method_decl.findNodes(new int[] { IXASTNode.PREFIX_EXPRESSION });
      int neg_op = 0;
      for (IXPrefixExpression prefix : nodes) {
        // Only the NOT operator counts; other prefix operators such as increment or minus are
        // ignored.
        if (IXPrefixExpression.Operator.NOT.equals(prefix.getOperator())) {
          ++neg_op;
        }
      }
      // The comparison is strictly greater: with the default limit 2, a method with two NOT
      // operators passes, and one with three is flagged with count 3.
      if (neg_op > _maxNegationOp) {
        node.setAttribute(NUM_NEG_OP, neg_op);
        return ICheckerType.TRUE; // method contains > max neg operations
      }
      else {
        return ICheckerType.DONT_CARE; // it is ok
      }
    }
  }

  private final class MethodError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors( final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node )
        throws Exception {
      IXMethodDeclaration method_decl = (IXMethodDeclaration) node.getCurrentJavaNode();
      // The cast relies on the checker having stored an Integer under this key for the same node.
      Integer num_neg_op = (Integer) node.getAttribute(NUM_NEG_OP);
      final ErrorPosition position = getPosition(method_decl.getName());
      // The message receives the method name and the stored count as its arguments.
      JtestError err = new JtestError(position, getErrorMessage(1, method_decl.getName().getIdentifier(), num_neg_op));
      return toJtestErrorArray(err);
    }
  }

}
