/*
 * Flags `new` expressions that build a Byte, Character, Integer, Long or Short from a literal in
 * the range -128 to 127 (0 to 127 for Character). For each class instance creation the framework
 * visits, PrimitiveWrapperError resolves the created type and maps it to an index into PW_TYPES.
 * It then reads the first argument as a number or character literal, possibly cast and negated,
 * and reports one error when the value is in range. Nothing is reported when the binding is null
 * or StandardsUtil reports JDK 1.4 or earlier.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.List;

public final class ANIPW extends JavaRule {
  // class instance creation
  private static final int[] HEAD_NODES = {IXASTNode.CLASS_INSTANCE_CREATION};

  /**
   * The order here must match PW_TYPES_UQ, because the index getPWType returns selects from both
   * arrays, and CHAR depends on Character staying at index 1.
   */
  static final String[] PW_TYPES = {
    "java.lang.Byte",
    "java.lang.Character",
    "java.lang.Integer",
    "java.lang.Long",
    "java.lang.Short",
  };
  static final String[] PW_TYPES_UQ = {
    "Byte",
    "Character",
    "Integer",
    "Long",
    "Short"
  };
  private static final String TYPE = "TYPE";
  /**
   * Index of java.lang.Character in PW_TYPES; inBounds uses it to raise the lower bound to 0, and
   * it is also passed as the first argument to getErrorMessage.
   */
  private static final int CHAR = 1;

  /**
   * Both bounds are inclusive: new Integer(127) and new Short(-128) are reported, new Integer(128)
   * is not.
   */
  private static final int LOW_BOUND = -128;
  private static final int HIGH_BOUND = 127;

  public ANIPW(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setErrorDisplay(new PrimitiveWrapperError());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class PrimitiveWrapperError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, final Node<IXASTNode,IXCompilationUnit> node) {
      List<JtestError> errors = new ArrayList<JtestError>();
      IXClassInstanceCreation xcic = (IXClassInstanceCreation)javanodes.get(0);
      IXTypeBinding ixtb = xcic.resolveTypeBinding();
      if (!isNullBinding(ixtb) && !StandardsUtil.isJdk14OrPrevious(xcic)) {
        // Any other type, for example java.lang.Double, gives -1 and is skipped.
        int pwType = getPWType(ixtb);
        if (pwType >= 0) {
          if (isCachedNumber(xcic, pwType)) {
            JtestError error = new JtestError(getPosition(xcic), 
                getErrorMessage(CHAR, xcic.toString()));
            // The same index picks the short type name for the TYPE marker attribute, so
            // "java.lang.Long" is stored as "Long".
            error.addExtraMarkerAttribute(TYPE, PW_TYPES_UQ[pwType]);
            errors.add(error);
          }
        }
      }
      return toJtestErrorArray(errors);
    }
    
    /**
     * Linear scan over exact qualified names: "java.lang.Long" returns 3, while an unqualified or
     * unknown name returns -1.
     */
    private int getPWType(IXTypeBinding ixtb) {
      String typeName = ixtb.getQualifiedName();
      for(int i = 0; i < PW_TYPES.length; ++i) {
        if (typeName.equals(PW_TYPES[i])) {
          return i;
        }
      }
      return -1;
    }
    
    /**
     * For Character the range is 0..127, so -1 is rejected; for the other wrappers -128..127, so
     * -128 is accepted.
     */
    private boolean inBounds(long value, int pWType) {
      int low = pWType == CHAR ? 0 : LOW_BOUND;
      if (value < low || value > HIGH_BOUND) {
        return false;
      }
      return true;
    }
    
    /**
     * Only the first argument is examined, and a call with no arguments is never reported. One
     * cast is removed before one unary minus: new Integer((int) -5) is read as cast, then minus,
     * then literal 5, giving -5. A minus written outside the cast, a variable, or a method call
     * returns false.
     */
    private boolean isCachedNumber(IXClassInstanceCreation xcic, int pWType) {
      List<IXExpression> arguments = xcic.arguments();
      if (arguments.isEmpty()) {
        return false;
      }
      IXExpression xe = arguments.get(0);
      if (xe instanceof IXCastExpression) {
        xe = ((IXCastExpression)xe).getExpression();
      }
      boolean isNegative = false;
      if (xe instanceof IXPrefixExpression) {
        IXPrefixExpression xpe = (IXPrefixExpression)xe;
        IXOperator xo = xpe.getXOperator();
        // Only unary minus is unwrapped; with '+' or '~' xe stays a prefix expression, matches
        // neither literal branch, and returns false.
        if ("-".equals(xo.getSymbol())) {
          isNegative = true;
          xe = xpe.getOperand();
        }
      }
      long value = 0;
      if (xe instanceof IXNumberLiteral) {
        IXNumberLiteral xnl = (IXNumberLiteral)xe;
        // Checked in the order byte, int, long, short; a literal that fits none of them, such as a
        // floating-point one, returns false.
        if (xnl.isByteValue()) {
          value = xnl.getByteValue();
        }
        else if (xnl.isIntegerValue()) {
          value = xnl.getIntegerValue();
        }
        else if (xnl.isLongValue()) {
          value = xnl.getLongValue();
        }
        else if (xnl.isShortValue()) {
          value = xnl.getShortValue();
        }
        else {
          return false;
        }
      }
      else if (xe instanceof IXCharacterLiteral) {
        IXCharacterLiteral xcl = (IXCharacterLiteral)xe;
        // A character literal contributes its char code, which inBounds then checks against
        // 0..127.
        value = xcl.charValue();
      }
      else {
        return false;
      }
      // The sign is applied after the literal is read: -128 is read as 128, negated to -128, and
      // then accepted by inBounds.
      value = isNegative ? -value : value;
      return inBounds(value, pWType);
    }

  }

}
