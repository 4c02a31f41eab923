/*
 * Flags '+' expressions that turn a value into a String by concatenating it with an operand that
 * evaluates to the empty string. build reads the CHECK_TYPE setting into _checkAll, which decides
 * whether all non-String types are reported or only primitives. The checker examines each infix
 * expression, and on a match it stores the converted operand and the side holding the empty string
 * as node attributes. The error display reads those attributes back, spanning the error over the
 * whole expression and attaching the side as a marker attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 *	Rule that flags conversions to String done by concatenating a value
 *	with an empty String.
 */
public final class CPTS extends AbstractParameterizedRule 
  implements IJavaCommonTypeNames {
  
  // infix expression nodes
  private static final int[] INFIX_EXPRS = {
    IXASTNode.INFIX_EXPRESSION
  };
  
  /**
   * CHECK_TYPE is the store key; a value of 0 means every non-String, non-null type is checked,
   * and any other value, including the default 1, limits checks to primitives.
   */
  public static final String CHECK_TYPE = "CHECK_TYPE";
  public static final String CHECK_ALL = "CHECK_ALL";
  public static final String CHECK_PRIMITIVE = "CHECK_PRIMITIVE";
  public static final int CHECK_TYPE_DEFAULT = 1;

  /**
   *	Constructor.
   */
  public CPTS(JtestRuleTemplate template) {
    super(template);
  }
  
  private boolean _checkAll = false;

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new ConversionChecker());
    head_node.setErrorDisplay(new ConversionError());
    
    // Read once per build; the checker reads this field for every expression afterwards.
    _checkAll = getIntStoreValue(CHECK_TYPE) == 0;
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return INFIX_EXPRS;
  }
  
  /**
   * The checker class for the CPTS rule.
   */
  private final class ConversionChecker 
    implements IJavaNodeChecker {
    /**
     * Creates a new instance of ConversionChecker.
     */
    public ConversionChecker() {
    }

    @Override
    public CheckType.CType check(Node node,
                                 IXASTNode javanode) {
      IXInfixExpression infixExpr = (IXInfixExpression) javanode;
      // Only string concatenation or addition is relevant; x - y and other operators are ignored.
      if (!IXInfixExpression.Operator.PLUS.equals(infixExpr.getOperator())) {
          return ICheckerType.FALSE;
      }
      
      IXExpression lhs = infixExpr.getLeftOperand();
      IXExpression rhs = infixExpr.getRightOperand();
      
      IXTypeBinding lhsType = lhs.resolveTypeBinding();
      IXTypeBinding rhsType = rhs.resolveTypeBinding();
      
      if (isNullBinding(lhsType) || isNullBinding(rhsType)) {
        return ICheckerType.FALSE;
      }
      
      // The left operand is tried first: for int i, i + "" stores i as ERR_NODE with ERROR_SIDE
      // "right", meaning the empty string is on the right, while "" + i stores "left".
      if (isCheckedType(lhsType) && isEmptyString(rhs, rhsType)) {
        node.setAttribute("ERR_NODE", lhs);
        node.setAttribute("ERROR_SIDE", "right");
        return ICheckerType.TRUE;
      } else if (isCheckedType(rhsType) && isEmptyString(lhs, lhsType)) {
        node.setAttribute("ERR_NODE", rhs);
        node.setAttribute("ERROR_SIDE", "left");
        return ICheckerType.TRUE;
      }
      
      return ICheckerType.FALSE;
    }
    
    private boolean isCheckedType(IXTypeBinding typeBind) {
      // Strings and the null type are never reported, so "" + "" and null + "" pass; an Integer
      // operand is reported only when _checkAll is set.
      if (!isString(typeBind) && !typeBind.isNullType() && (_checkAll
          || typeBind.isPrimitive())) {
        return true;
      }
      
      return false;
    }
    
    private boolean isEmptyString(IXExpression str, IXTypeBinding typeBind) {
      if (!isString(typeBind)) {
        return false;
      }
      
      // Only an operand that evaluates to a zero-length String counts, so "a" + i and a
      // non-constant String variable are not flagged.
      Object value = ExprEvaluateUtil.evaluateString(str);
      if (value instanceof String && 
        ((String) value).length() == 0) {
        return true;
      }
      
      return false;
    }
    
    private boolean isString(IXTypeBinding typeBind) {
      // Types are compared by qualified name against java.lang.String.
      String sQN = typeBind.getQualifiedName2();
      return JAVA_LANG_STRING.equals(sQN);
    }
  }
  
  /**
   * The error display class for the CPTS rule.
   */
  private final class ConversionError implements IJavaErrorDisplay {
    public ConversionError() {
    }

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                       Node<IXASTNode, IXCompilationUnit> node)
      throws Exception {
      // ERR_NODE is set by the checker only on a match; without it this method returns null rather
      // than a list.
      final IXASTNode errNode = (IXASTNode) node.getAttribute("ERR_NODE");
      
      if (errNode != null) {
        final IXInfixExpression infixExpr = (IXInfixExpression) javanodes.get(0);
        // The reported span runs from the start of the left operand to the end of the right one.
        int ssl = infixExpr.getLeftOperand().getStartLine();
        int ssc = infixExpr.getLeftOperand().getStartColumn();
        int eel = infixExpr.getRightOperand().getEndLine();
        int eec = infixExpr.getRightOperand().getEndColumn();
        JtestError err = new JtestError(ssl, ssc, eel, eec, 
        		getErrorMessage(1, errNode.toString()));
        err.addExtraMarkerAttribute("ERROR_SIDE", 
        		(String) node.getAttribute("ERROR_SIDE"));
        return toJtestErrorArray(err);
      } else {
        return null;
      }
    }
  }
}
