/*
 * Estimates, for each array initializer the framework passes to check, how many more bytes the
 * per-element store instructions and constant-pool entries take than the raw element data, and
 * reports the initializer when that excess is over 1024 bytes. initializationOverhead builds the
 * estimate. It first filters on dimension count, element type and a per-type minimum length. It
 * then walks the elements, resolving each one through constantValue and pricing both its index and
 * its value with getValueEncodingSize. check and getErrors each recompute the estimate from the
 * same node, so no state is kept between calls, and getErrors rounds the excess above one kilobyte
 * to whole kilobytes for the message.
 */
package com.ellelia.jtest.standards.rules.builtin.MOBILE.J2ME;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks for initialized int/short/char/byte arrays of constant values whose
 * synthetic initializer bytecode exceeds the size of the raw element data by
 * more than one kilobyte. The message reports the approximate number of
 * kilobytes that could be saved.
 */
@SuppressWarnings("restriction")
public class CIPA extends JavaRule implements IJavaNodeChecker, IJavaErrorDisplay {

  /**
   * Literal tokens are lowercased before this prefix test, so "0X" tokens match too.
   */
  private static final String HEXADECIMAL_PREFIX = "0x";
  /**
   * Any token that starts with zero and is longer than one character is parsed as octal; the lone
   * token "0" goes to the decimal branch.
   */
  private static final String OCTAL_PREFIX = "0";
  private static final int HEXADECIMAL = 16;
  private static final int OCTAL = 8;

  /*
   * Byte counts of the opcodes a synthetic array initializer emits: DUP and
   * XASTORE for every element, plus the instructions pushing the index and
   * the value (ICONST, BIPUSH, SIPUSH, or LDC/LDC_W via the constant pool).
   */
  private static final int BYTECODE_SIZE_DUP_AND_XASTORE = 2;
  /**
   * ICONST_M1 to ICONST_5 push -1 through 5 in one byte, while BIPUSH and SIPUSH carry a signed
   * one- or two-byte operand.
   */
  private static final int BYTECODE_SIZE_ICONST = 1;
  private static final int BYTECODE_SIZE_BIPUSH = 2;
  private static final int BYTECODE_SIZE_SIPUSH = 3;
  /**
   * LDC carries a one-byte pool index and LDC_W a two-byte one, so values outside the SIPUSH range
   * cost two or three bytes plus a pool entry.
   */
  private static final int BYTECODE_SIZE_LDC = 2;
  private static final int BYTECODE_SIZE_LDC_W = 3;
  private static final int MAX_VALUE_ICONST = 5;
  private static final int MAX_VALUE_BIPUSH = 127;
  private static final int MAX_VALUE_SIPUSH = 32767;
  private static final int MIN_VALUE_ICONST = -1;
  private static final int MIN_VALUE_BIPUSH = -128;
  private static final int MIN_VALUE_SIPUSH = -32768;
  /**
   * Once the set of pooled values holds more than this many entries, every later pooled load is
   * priced as LDC_W; only values pooled by this array are counted.
   */
  private static final int CONSTANT_LDC_LIMIT = 255;
  /**
   * A CONSTANT_Integer pool entry is a one-byte tag plus four data bytes, charged once per
   * distinct pooled value.
   */
  private static final int CONSTANT_BYTES_PER_INT = 5;
  private static final int ONE_KILOBYTE = 1024;
  /**
   * Added before integer division by ONE_KILOBYTE so that savings round to the nearest kilobyte
   * rather than down.
   */
  private static final int HALF_A_KILOBYTE = 512;

  // array initializer nodes
  private static final int[] HEAD_NODE_TYPES = new int[] {
                                                          IXASTNode.ARRAY_INITIALIZER,
  };

  /**
   * checkViolation reports only when the overhead is strictly greater than this.
   */
  public final static int OVERHEAD_FOR_SYNTHETIC_INITIALIZER = 1024;

  /**
   * Element counts below which initializationOverhead returns 0 without pricing any element.
   */
  public final static int MINIMUM_SIZE_FOR_BYTE_ARRAYS = 193;
  public final static int MINIMUM_SIZE_FOR_SHORT_ARRAYS = 193;
  public final static int MINIMUM_SIZE_FOR_INT_ARRAYS = 129;
  public final static int MINIMUM_SIZE_FOR_CHAR_ARRAYS = 103;

  /**
   * Constructor for CIPA.
   */
  public  CIPA( JtestRuleTemplate ruleTemplate) {
    super( ruleTemplate );
  }

  /**
   * Restricts the rule to array initializer nodes, which is what lets check cast its node without
   * testing it.
   */
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(this);
    headNode.setErrorDisplay(this);
  }

  @Override
  public final CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode)
      throws Exception {
    IXArrayInitializer array = (IXArrayInitializer)javaNode;
    // TRUE exactly when the estimated overhead exceeds 1024 bytes.
    return (checkViolation(array) ? ICheckerType.TRUE : ICheckerType.FALSE);
  }

  @Override
  public List<IJtestError> getErrors(final List<IXASTNode> javaNodes,
                                     final Node<IXASTNode, IXCompilationUnit> node)
      throws Exception {
    List<JtestError> errors = new ArrayList<JtestError>();
    // Only the first node is reported, and only if it is an array initializer; otherwise the
    // returned list is empty.
    if (javaNodes.size() > 0 && javaNodes.get(0) instanceof IXArrayInitializer) {

      String identifier = null;
      String kilobyte;

      IXArrayInitializer initializer = (IXArrayInitializer)javaNodes.get(0);
      // An overhead of 2700 gives savings of 1676 here.
      int savings = initializationOverhead(initializer) - ONE_KILOBYTE;
      IXASTNode parent = initializer.getParent();
      // A name is available only when the initializer belongs to a declaration such as int[] a =
      // {...}; other parents leave identifier null.
      if (parent instanceof IXVariableDeclarationFragment) {
        IXSimpleName name = ((IXVariableDeclarationFragment)parent).getName();
        identifier = (name).getIdentifier();
      }

      // Rounds to the nearest whole kilobyte: 1676 + 512 = 2188, which integer-divides by 1024 to
      // 2, so savings become 2048 and the text is "2.0".
      savings = ((savings + HALF_A_KILOBYTE) / ONE_KILOBYTE) * ONE_KILOBYTE;

      // Savings under 512 round down to zero and are shown as "< 1.0".
      if (savings < ONE_KILOBYTE) {
        kilobyte = "< 1.0";
      }
      else {
        kilobyte = String.valueOf(((float)savings / ONE_KILOBYTE));
      }

      // Message variant 1 gets only the kilobyte figure, passed twice; variant 2 gets the variable
      // name and the figure.
      String message = getErrorMessage(( identifier == null ? 1 : 2 ), ( identifier == null ? kilobyte
                                                                                            : identifier ), kilobyte);

      errors.add(new JtestError(getPosition(initializer.getOpenBrace()), message));
    }

    return toJtestErrorArray(errors);
  }

  private final static boolean checkViolation(final IXArrayInitializer array) {
    if (initializationOverhead(array) > OVERHEAD_FOR_SYNTHETIC_INITIALIZER) {
      return true;
    }
    return false;
  }

  /**
   * Returns generated code size minus element data size, or 0 when the array is not a candidate:
   * more than one dimension, an element type other than byte, short, int or char, fewer elements
   * than that type's threshold, any non-constant element, or a literal that fails to parse.
   */
  private final static int initializationOverhead(final IXArrayInitializer array) {
    try {

      List<IXExpression> elements = array.expressions();
      IXType type = XDomUtil.getArrayElementType(array);

      if (XDomUtil.getArrayDimensions(array) != 1 || acceptElementType(type) == false
          || elements.size() < arraySizeThreshold(type)) {
        return 0;
      }

      int codeSize = 0;
      int size = elements.size();
      // Collects the distinct values that need a pool entry; a repeated value pays its five pool
      // bytes once, though each load of it still costs LDC bytes.
      Set<Integer> constantPool = new HashSet<Integer>();

      for (int index = 0; index < size; index++) {
        IXExpression expression = elements.get(index);
        if (expressionIsConstant(expression) == false) {
          return 0;
        }
        int value = constantValue(expression);
        codeSize += BYTECODE_SIZE_DUP_AND_XASTORE;
        // The index is pushed like a value, so index 0 costs 1 byte, index 100 costs 2 and index
        // 200 costs 3.
        codeSize += getValueEncodingSize(index, constantPool);
        codeSize += getValueEncodingSize(value, constantPool);
      }
      // Three distinct pooled values, for example, add 15 bytes.
      codeSize += (CONSTANT_BYTES_PER_INT * constantPool.size());
      // The size getTypeSize gives for the element type, times the element count, is taken as the
      // bytes the data itself would occupy.
      int nominalSize = (XDomUtil.getTypeSize((IXPrimitiveType)type)) * elements.size();
      int overhead = codeSize - nominalSize;
      return overhead;
    }
    catch (NumberFormatException error) { // Unresolved or unrecognized value...
      // Not a constant value, thus not a candidate for a synthetic
      // initializer
      return 0;
    }
  }

  private final static boolean acceptElementType(final IXType type) {
    if (type instanceof IXPrimitiveType) {
      Object code = ((IXPrimitiveType)type).getPrimitiveTypeCode();
      if (IXPrimitiveType.BYTE.equals(code)) {
        return true;
      }
      else if (IXPrimitiveType.SHORT.equals(code)) {
        return true;
      }
      else if (IXPrimitiveType.INT.equals(code)) {
        return true;
      }
      else if (IXPrimitiveType.CHAR.equals(code)) {
        return true;
      }
    }
    return false;
  }

  private final static int arraySizeThreshold(final IXType type) {
    if (type instanceof IXPrimitiveType) {
      Object code = ((IXPrimitiveType)type).getPrimitiveTypeCode();
      if (IXPrimitiveType.BYTE.equals(code)) {
        return MINIMUM_SIZE_FOR_BYTE_ARRAYS;
      }
      else if (IXPrimitiveType.SHORT.equals(code)) {
        return MINIMUM_SIZE_FOR_SHORT_ARRAYS;
      }
      else if (IXPrimitiveType.INT.equals(code)) {
        return MINIMUM_SIZE_FOR_INT_ARRAYS;
      }
      else if (IXPrimitiveType.CHAR.equals(code)) {
        return MINIMUM_SIZE_FOR_CHAR_ARRAYS;
      }
    }
    // Other types get a threshold no array can reach.
    return Integer.MAX_VALUE;
  }

  /**
   * Ranges are tested from the lowest upward: -40000 is pooled, -200 costs 3 bytes, -2 costs 2, 3
   * costs 1, 100 costs 2, 30000 costs 3 and 70000 is pooled.
   */
  private final static int getValueEncodingSize(final int value, final Set<Integer> constantPool) {
    if (value < MIN_VALUE_SIPUSH) {
      constantPool.add(value);
      // The size test is made after insertion, so the 256th distinct pooled value is the first
      // priced as LDC_W.
      return (constantPool.size() <= CONSTANT_LDC_LIMIT ? BYTECODE_SIZE_LDC : BYTECODE_SIZE_LDC_W);
    }
    if (value < MIN_VALUE_BIPUSH) {
      return BYTECODE_SIZE_SIPUSH;
    }
    if (value < MIN_VALUE_ICONST) {
      return BYTECODE_SIZE_BIPUSH;
    }
    if (value <= MAX_VALUE_ICONST) {
      return BYTECODE_SIZE_ICONST;
    }
    if (value <= MAX_VALUE_BIPUSH) {
      return BYTECODE_SIZE_BIPUSH;
    }
    if (value <= MAX_VALUE_SIPUSH) {
      return BYTECODE_SIZE_SIPUSH;
    }
    constantPool.add(value);
    return (constantPool.size() <= CONSTANT_LDC_LIMIT ? BYTECODE_SIZE_LDC : BYTECODE_SIZE_LDC_W);
  }

  /**
   * Resolves literals, unary plus, minus and complement, and primitive casts recursively to an
   * int. A NumberFormatException from an unparsable literal propagates to initializationOverhead,
   * which then returns 0.
   */
  private final static int constantValue(final IXExpression constant)
      throws NumberFormatException {
    if (constant instanceof IXNumberLiteral) {
      String token = ((IXNumberLiteral)constant).getToken().toLowerCase();
      return constantNumber(token);
    }
    else if (constant instanceof IXCharacterLiteral) {
      return ((IXCharacterLiteral)constant).charValue();
    }
    else if (constant instanceof IXPrefixExpression) {
      IXPrefixExpression prefix = (IXPrefixExpression)constant;
      IXExpression operand = prefix.getOperand();
      Object operator = prefix.getOperator();

      if (operator.equals(IXPrefixExpression.Operator.MINUS)) {
        // Recursion handles nesting, so -(-5) yields 5 and ~0 yields -1.
        return -constantValue(operand);
      }
      else if (operator.equals(IXPrefixExpression.Operator.COMPLEMENT)) {
        return ~constantValue(operand);
      }
      else { // PLUS
        return constantValue(operand);
      }
    }
    else if (constant instanceof IXCastExpression) {
      IXCastExpression cast = (IXCastExpression)constant;
      IXExpression operand = cast.getExpression();
      // expressionIsConstant admits a cast only when its type is byte, short, int or char, so in
      // the element loop this cast holds and the final branch covers int.
      Object type = ((IXPrimitiveType)cast.getType()).getPrimitiveTypeCode();

      if (type.equals(IXPrimitiveType.BYTE)) {
        return byteCast(constantValue(operand));
      }
      else if (type.equals(IXPrimitiveType.SHORT)) {
        return shortCast(constantValue(operand));
      }
      else if (type.equals(IXPrimitiveType.CHAR)) {
        return charCast(constantValue(operand));
      }
      else { // INT
        return constantValue(operand);
      }
    }
    // Other expression kinds fall through to 0; in the element loop expressionIsConstant rejects
    // them first.
    return 0;
  }

  /**
   * Accepts only literals, optionally wrapped in any mix of +, -, ~ and casts to the four accepted
   * types; a name, even one for a final constant, makes the whole array ineligible.
   */
  private final static boolean expressionIsConstant(final IXExpression expression) {
    if (expression instanceof IXNumberLiteral || expression instanceof IXCharacterLiteral) {
      return true;
    }
    else if (expression instanceof IXCastExpression) {
      IXCastExpression cast = (IXCastExpression)expression;
      if (acceptElementType(cast.getType())) {
        return expressionIsConstant(( (IXCastExpression)expression ).getExpression());
      }
    }
    else if (expression instanceof IXPrefixExpression) {
      Object prefix = ( (IXPrefixExpression)expression ).getOperator();
      if (IXPrefixExpression.Operator.PLUS.equals(prefix)
          || IXPrefixExpression.Operator.MINUS.equals(prefix)
          || IXPrefixExpression.Operator.COMPLEMENT.equals(prefix)) {
        return expressionIsConstant(( (IXPrefixExpression)expression ).getOperand());
      }
    }
    return false;
  }

  private static int constantNumber(final String token) throws NumberFormatException {
    int value = 0;
    if (token.startsWith(HEXADECIMAL_PREFIX)) {
      // Parsing as long and then truncating turns 0xffffffff into -1 instead of failing.
      value = intCast(Long.parseLong(token.substring(HEXADECIMAL_PREFIX.length()), HEXADECIMAL));
    }
    else if (token.startsWith(OCTAL_PREFIX) && ( token.length() > OCTAL_PREFIX.length() )) {
      value = intCast(Long.parseLong(token.substring(OCTAL_PREFIX.length()), OCTAL));
    }
    else {
      // Tokens with a type suffix, such as 10l, throw NumberFormatException here.
      value = intCast(Long.parseLong(token));
    }
    return value;
  }

  private static int intCast(final long value) {
    // Keeps the low 32 bits, so 4294967295 becomes -1.
    return Long.valueOf(value).intValue();
  }

  private static int byteCast(final int value) {
    // Keeps the low 8 bits sign-extended, so 200 becomes -56.
    return (int)Integer.valueOf(value).byteValue();
  }

  private static int shortCast(final int value) {
    // Keeps the low 16 bits sign-extended, so 40000 becomes -25536.
    return (int)Integer.valueOf(value).shortValue();
  }

  private static int charCast(final int value) {
    // Keeps the low 16 bits unsigned, so -1 becomes 65535, which getValueEncodingSize then prices
    // as a pooled value.
    return value & 0xFFFF;
  }
}
