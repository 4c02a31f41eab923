/*
 * Flags comparisons of a char, byte, short or int operand against a numeric constant that the
 * operand's type cannot pass, so the comparison looks fixed. The rule registers only infix
 * expressions as head nodes. Build reads four per-type switches from the rule's store and installs
 * a ConditionChecker and a ConditionError on the head node. The checker finds the non-final
 * variable or method result on one side and evaluates the other side to a number. It mirrors the
 * operator so the variable reads as the left side, then records the constant, type, optional name
 * and a range code as node attributes, which the error display turns into one message.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression.Operator;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil.ResultType;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * <b>PB.OOR:</b> Tests comparisons which appear as though they will always be
 * true or false due to the range of the variable.
 * </p>
 * <p>
 * Checks comparisons of char, byte, short or int variables and method results
 * against constant values that lie on or outside the bounds of the type's
 * range.
 * </p>
 */
public final class OOR extends AbstractParameterizedRule implements IJtestLogger {

  /**
   * Node attribute keys written by ConditionChecker.check and read back by ConditionError; both
   * sides must use these same constants.
   */
  private static final String VALUE = "VALUE";

  private static final String VARIABLE_NAME = "VARIABLE_NAME";

  private static final String VARIABLE_TYPE = "VARIABLE_TYPE";

  /**
   * The key string differs from the field name, so the attribute is stored and read only through
   * this constant.
   */
  private static final String IS_IN_RANGE_RESULT = "IS_ON_BOUNDARY";

  /**
   * Non-static inner class, so it reads the enclosing rule's switches; check runs once per infix
   * expression node.
   */
  private final class ConditionChecker implements IJavaNodeChecker, IJtestLogger {

    /**
     * Range codes returned by getIsInRangeResult; any nonzero code makes check report the node,
     * and ConditionError passes the code on to the message builder.
     */
    private static final int IN_RANGE = 0;
    private static final int OUT_OF_RANGE = 1;
    private static final int OUT_OF_RANGE_ON_LOWER_BOUND = 2;
    private static final int OUT_OF_RANGE_ON_UPPER_BOUND = 3;

    public CheckType.CType check(Node node, IXASTNode javanode) {
      // The cast holds because getHeadNodeTypes registers only INFIX_EXPRESSION nodes.
      IXInfixExpression expression = (IXInfixExpression) javanode;
      Operator operator = expression.getOperator();

      // Arithmetic and logical infix operators are skipped; only the six relational and equality
      // operators qualify.
      if (!isComparison(operator)) return ICheckerType.FALSE;

      IXExpression lhs = RulesUtil.findExpression(expression.getLeftOperand());
      IXExpression rhs = RulesUtil.findExpression(expression.getRightOperand());
      
      IXTypeBinding type = null;
      String variableName = null;

      Number result = null;

      //default value.
      boolean isConstantOnRhs = true;

      // A null left side ends the check at once; a null right side is tested only when the right
      // side must supply the variable.
      if (lhs == null) {
        warnTrace("Got null left operand!");
        return ICheckerType.FALSE;
      }

      // A method call is judged by its resolved return type and carries no name, so its report
      // later uses the unnamed message.
      if (isMethodInvocationType(lhs)) {
        type = lhs.resolveTypeBinding();
        isConstantOnRhs = true;
      } else {
        IXVariableBinding vbind = getVariableBinding(lhs);
        if (!OOR.isNullBinding(vbind)) {
          // Final variables are skipped and leave type null, so a final on the left makes the
          // right side the candidate instead.
          if (!XModifierUtil.isFinal(vbind.getModifiers())){
            variableName = getVariableName(lhs);
            type = vbind.getType();
            isConstantOnRhs = true;
          }
        }
      }

      
      // When the left side did not yield a char, byte, short or int, the roles swap: the right
      // side is examined the same way and the left side becomes the constant.
      if (OOR.isNullBinding(type) || (!type.isCharType() && 
                                      !type.isByteType() && 
                                      !type.isShortType() && 
                                      !type.isIntegerType())) {
        isConstantOnRhs = false;
        if (rhs == null) {
          warnTrace("Got null right operand!");
          return ICheckerType.FALSE;
        }
        if (isMethodInvocationType(rhs)) {
          type = rhs.resolveTypeBinding();
        } else {
          IXVariableBinding vbind = getVariableBinding(rhs);
          if (!OOR.isNullBinding(vbind)) {
            if (!XModifierUtil.isFinal(vbind.getModifiers())){
              variableName = getVariableName(rhs);
              type = vbind.getType();
            }
          }
        }
      }// end if
      
      // Neither side yielded one of the four small integral types, for example long or double, so
      // there is nothing to check.
      if (OOR.isNullBinding(type) || (!type.isCharType() && 
                                      !type.isByteType() && 
                                      !type.isShortType() && 
                                      !type.isIntegerType())) {
        return ICheckerType.FALSE;
      }

      // Per-type switches read in build; with the defaults only char comparisons are checked.
      if ((!_checkChar && type.isCharType()) ||
          (!_checkByte && type.isByteType()) ||
          (!_checkShort && type.isShortType()) ||
          (!_checkInt && type.isIntegerType())) {
        return ICheckerType.FALSE;
      }
      // The constant side must evaluate to a number: when its result type is not NUMERIC, result
      // stays null and check returns FALSE below, and resolution failures are logged at debug
      // level and also return FALSE.
      if (isConstantOnRhs) {
        ResultType resultType = ExprEvaluateUtil.getResultType(rhs);
        try {
          if (ResultType.NUMERIC.equals(resultType)) {
            result = ExprEvaluateUtil.evaluateNumeric(rhs);
          }
        }
        catch (ValueCannotBeResolvedException | VariableException e) {
          this.debug(e.getMessage());
          return ICheckerType.FALSE;
        }
      } else {
        ResultType resultType = ExprEvaluateUtil.getResultType(lhs);
        try {
          if (resultType == ResultType.NUMERIC) {
            result = ExprEvaluateUtil.evaluateNumeric(lhs);
          }
        }
        catch (ValueCannotBeResolvedException | VariableException e) {
          this.debug(e.getMessage());
          return ICheckerType.FALSE;
        }
      }

      if (result != null){
        // When the constant is on the left the operator is mirrored so it reads
        // variable-operator-constant, e.g. 127 < b becomes b > 127 before the range test.
        int isInRangeResult = getIsInRangeResult(type.getQualifiedName(), result, isConstantOnRhs ? operator : getMirrorOperator(operator));
        if (isInRangeResult != ConditionChecker.IN_RANGE) {
          node.setAttribute(OOR.VALUE, result);
          // The name attribute is set only for variables; ConditionError uses its absence to
          // choose the method-result message.
          if (variableName != null) node.setAttribute(OOR.VARIABLE_NAME, variableName);
          node.setAttribute(OOR.VARIABLE_TYPE, type.getQualifiedName());
          node.setAttribute(OOR.IS_IN_RANGE_RESULT, isInRangeResult);
          return ICheckerType.TRUE;
        }
      }

      return ICheckerType.FALSE;
    }

    /**
     * Returns the primitive type's limit as a double so any Number constant compares the same way,
     * e.g. char gives 0 and 65535; a name matching none of the four gives 0.
     */
    private static double getBoundaryValue(String variableType, boolean isMax) {
      if (IJavaCommonTypeNames.PRIMITIVE_CHAR.equals(variableType)) return (isMax ? Character.MAX_VALUE : Character.MIN_VALUE);
      if (IJavaCommonTypeNames.PRIMITIVE_BYTE.equals(variableType)) return (isMax ? Byte.MAX_VALUE : Byte.MIN_VALUE);
      if (IJavaCommonTypeNames.PRIMITIVE_SHORT.equals(variableType)) return (isMax ? Short.MAX_VALUE : Short.MIN_VALUE);
      if (IJavaCommonTypeNames.PRIMITIVE_INT.equals(variableType)) return (isMax ? Integer.MAX_VALUE : Integer.MIN_VALUE);
      return 0d;
    }

    /**
     * Constants strictly inside the range pass. At a bound only a strict comparison pointing
     * outward is reported: for byte, b > 127 gives OUT_OF_RANGE_ON_UPPER_BOUND and b < -128 gives
     * OUT_OF_RANGE_ON_LOWER_BOUND, while b >= 127 or b == 127 count as IN_RANGE. Any constant
     * beyond a bound, such as b == 200, or c < -1 for char, gives OUT_OF_RANGE whatever the
     * operator.
     */
    private static int getIsInRangeResult(String variableType, Number constantValue, Operator operator) {
      Double minValue = getBoundaryValue(variableType, false);
      Double maxValue = getBoundaryValue(variableType, true);
      if ((constantValue.doubleValue() > minValue) && (constantValue.doubleValue() < maxValue))
        return ConditionChecker.IN_RANGE;
      if (minValue.equals(constantValue.doubleValue()))
        return Operator.LESS.equals(operator) ? ConditionChecker.OUT_OF_RANGE_ON_LOWER_BOUND : ConditionChecker.IN_RANGE;
      if (maxValue.equals(constantValue.doubleValue()))
        return Operator.GREATER.equals(operator) ? ConditionChecker.OUT_OF_RANGE_ON_UPPER_BOUND : ConditionChecker.IN_RANGE;
      return ConditionChecker.OUT_OF_RANGE;
    }
   
    /**
     * Swaps operand order, not truth: < becomes >, <= becomes >=, and == or != come back unchanged
     * because they are symmetric.
     */
    private static Operator getMirrorOperator(Operator operator) {
      if (Operator.LESS.equals(operator)) {
        return Operator.GREATER;
      }

      if (Operator.LESS_EQUALS.equals(operator)) {
        return Operator.GREATER_EQUALS;
      }

      if (Operator.GREATER.equals(operator)) {
        return Operator.LESS;
      }

      if (Operator.GREATER_EQUALS.equals(operator)) {
        return Operator.LESS_EQUALS;
      }

      return operator;
    }
    /**
     * For a field access such as this.x the name part is resolved; a non-name expression, or a
     * binding that is not a variable, gives null.
     */
    private static IXVariableBinding getVariableBinding(IXExpression expr) {
      IXBinding bind = null;
      if (expr.getNodeType() == IXASTNode.FIELD_ACCESS) {
        expr = ((IXFieldAccess) expr).getName();
      }
      if (expr instanceof IXName) {
        bind = ((IXName) expr).resolveBinding();
      }

      return (!OOR.isNullBinding(bind) && (bind.getKind() == IXBinding.VARIABLE)) ? (IXVariableBinding) bind : null;
    }

    /**
     * Returns only the last identifier, e.g. obj.count and this.count both give count; other node
     * types give null.
     */
    private static String getVariableName(IXExpression variableName) {
      if (variableName.getNodeType() == IXASTNode.SIMPLE_NAME) { return ((IXSimpleName) variableName).getIdentifier(); }
      if (variableName.getNodeType() == IXASTNode.QUALIFIED_NAME) { return ((IXQualifiedName) variableName).getName()
          .getIdentifier(); }
      if (variableName.getNodeType() == IXASTNode.FIELD_ACCESS) {
        return ((IXFieldAccess) variableName).getName().getIdentifier();
      }
      return null;
    }
    
    private static boolean isComparison(Operator operator) {
      if (Operator.EQUALS.equals(operator) || 
          Operator.NOT_EQUALS.equals(operator) || 
          Operator.GREATER.equals(operator) || 
          Operator.GREATER_EQUALS.equals(operator) || 
          Operator.LESS.equals(operator) || 
          Operator.LESS_EQUALS.equals(operator)) 
        return true;
      return false;
    }

    private static boolean isMethodInvocationType(IXExpression expr) {
      int nodeType = expr.getNodeType();
      // Matches the node type against the invocation node types RulesUtil lists as method calls.
      for (int element : RulesUtil.METH_INV_TYPES) {
        if (nodeType == element)
          return true;
      }
      return false;
    }  
  }// end class

  private final class ConditionError implements IJavaErrorDisplay {
    /**
     * Runs for nodes the checker reported and reads the attributes check stored on that same node.
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      String variableName = (String) node.getAttribute(VARIABLE_NAME);
      String variableType = (String) node.getAttribute(VARIABLE_TYPE);
      
      String errorMessage;
      // With a name, the stored range code picks the message, and a missing code yields null and
      // no error; without a name, fixed code 4 selects the method-result message.
      if (variableName != null) {
        Integer range = (Integer) node.getAttribute(IS_IN_RANGE_RESULT);
        if (range == null)
          return null;

        errorMessage = getErrorMessage(range.intValue(), variableName, String.valueOf(node.getAttribute(VALUE)), variableType);
      } else
        errorMessage = getErrorMessage(4, String.valueOf(node.getAttribute(VALUE)), variableType);

      // Reports exactly one error, placed at the first matched node.
      return Collections.singletonList((IJtestError) new JtestError(getPosition(javanodes.get(0)), errorMessage));
    }
  }
  
  /**
   * Only infix expressions reach the checker, which its unchecked cast relies on.
   */
  private static final int[] INFIX_EXPRS = new int[] { IXASTNode.INFIX_EXPRESSION };
  
  public OOR(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Store keys for the per-type switches; the defaults below enable char alone.
   */
  public static final String CHECK_CHAR = "CHECK_CHAR";
  public static final String CHECK_BYTE = "CHECK_BYTE";
  public static final String CHECK_SHORT = "CHECK_SHORT";
  public static final String CHECK_INT = "CHECK_INT";
  
  public static final boolean DEFAULT_CHECK_CHAR = true;
  public static final boolean DEFAULT_CHECK_BYTE = false;
  public static final boolean DEFAULT_CHECK_SHORT = false;
  public static final boolean DEFAULT_CHECK_INT = false;
  
  /**
   * Per instance, so each OOR's ConditionChecker sees the values read by that instance's build.
   */
  private boolean _checkChar;
  /**
   * Set by build before the checker is installed and read by ConditionChecker on every check.
   */
  private boolean _checkByte;
  private boolean _checkShort;
  private boolean _checkInt;
  
  protected void build(Node head_node) {
    
    // The switches are loaded before the checker is attached, so every check sees this run's
    // settings.
    _checkChar = getBooleanStoreValue(CHECK_CHAR);
    _checkByte = getBooleanStoreValue(CHECK_BYTE);
    _checkShort = getBooleanStoreValue(CHECK_SHORT);
    _checkInt = getBooleanStoreValue(CHECK_INT);
    
    head_node.setNodeChecker(new ConditionChecker());
    head_node.setErrorDisplay(new ConditionError());
  }

  /**
   * Limits the rule to infix expression nodes, matching the cast in ConditionChecker.check.
   */
  protected int[] getHeadNodeTypes() {
    return INFIX_EXPRS;
  }

}
