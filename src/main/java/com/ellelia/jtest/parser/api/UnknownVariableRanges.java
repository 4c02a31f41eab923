/*
 * Turns a comparison between an expression and a constant into the set of values that expression
 * can hold, kept as an AbstractRanges paired with the expression. The public factory reads the
 * expression's resolved type name, converts a String constant to a number or boolean where the
 * type calls for it, and hands off to one private builder per kind: integer, decimal, boolean or
 * null. Each builder maps the relational operator, and the side the expression sits on, to one
 * range, or to the negation of a single-point range for inequality. Instances compare and hash by
 * the expression's text and the ranges, and the ranges can be replaced after construction.
 */
package com.ellelia.jtest.parser.api;

import com.ellelia.jtest.parser.api.internal.ranges.BooleanRanges;
import com.ellelia.jtest.parser.api.internal.ranges.DecimalRange;
import com.ellelia.jtest.parser.api.internal.ranges.DecimalRanges;
import com.ellelia.jtest.parser.api.internal.ranges.IntegerRange;
import com.ellelia.jtest.parser.api.internal.ranges.IntegerRanges;
import com.ellelia.jtest.parser.api.internal.ranges.NullRanges;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression.Operator;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.parser.api.utils.RangesLogicalOperationUtil;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Objects;

public class UnknownVariableRanges implements IJavaCommonTypeNames {

  /**
   * Holds the expression node itself, but equals, hashCode and toString use only its toString
   * text.
   */
  private final IXExpression _name;
  /**
   * Not final because setRanges replaces it; since equals and hashCode include it, replacing it
   * also changes the instance's hash.
   */
  private AbstractRanges _ranges;

  public UnknownVariableRanges(IXExpression name, AbstractRanges ranges) {

    _name = name;
    _ranges = ranges;

  }

  /**
   * Get unknown range from the unknown variable and its value.
   * 
   * For example:
   * typeof(unknown)=int
   * valueObj=0
   * operator='>'
   * unknownOnLhs=false
   * got ranges: unknown range = [ -INF, 0 >.
   *
   * @param unknownVar   Unknown variable name
   * @param valueObj     Unknown variable value
   * @param operator     Unknown range relational operator, e.g. operator a variable[x>0]→'>'
   * @param unknownOnLhs Unknown variable is on the left side, e.g. is variable a[a>0]→true
   * @return If succeed, return instance of UnknownRanges; else return null.
   */
  public static UnknownVariableRanges getUnknownRanges(final IXExpression unknownVar,
                                                       Object valueObj,
                                                       final Operator operator,
                                                       final boolean unknownOnLhs) {

    // Without a resolved type binding there is no type name to pick a conversion from, so the
    // result is null.
    if (unknownVar == null || unknownVar.resolveTypeBinding() == null) {
      return null;
    }

    // figure out and translate different value
    String unknownVarTypeName = unknownVar.resolveTypeBinding().getQualifiedName();
    // Any NumberFormatException thrown inside this block is caught below and yields null instead
    // of propagating.
    try {
      // byte, short, int and long all go through the long-based integer builder, which then picks
      // int or long bounds from the binding.
      if (PRIMITIVE_INT.equals(unknownVarTypeName) ||
          PRIMITIVE_BYTE.equals(unknownVarTypeName) ||
          PRIMITIVE_SHORT.equals(unknownVarTypeName) ||
          PRIMITIVE_LONG.equals(unknownVarTypeName)) {
        // from: a>"456"
        // to:   a>456
        if (valueObj instanceof String) {
          // When the helper returns null for a string it cannot read as a long, the whole call
          // returns null.
          valueObj = ExprEvaluateUtil.getLongFromString((String)valueObj);
          if (valueObj == null) {
            return null;
          }
        }

        // from: typeof(unknown)=int, a>456
        // to:   unknown range < 456, +INF ]
        return getUnknownIntegerRanges(unknownVar, (Number)valueObj, operator, unknownOnLhs);

      }
      else if (PRIMITIVE_FLOAT.equals(unknownVarTypeName) || PRIMITIVE_DOUBLE.equals(unknownVarTypeName)) {
        // from: a>"456.11"
        // to:   a>456.11
        if (valueObj instanceof String) {
          // Same rule as the integer branch: a string the helper cannot turn into a double makes
          // the call return null.
          valueObj = ExprEvaluateUtil.getDoubleFromString((String)valueObj);
          if (valueObj == null) {
            return null;
          }
        }

        // from: typeof(unknown)=float, a>456.11
        // to:   unknown range < 456.11, +INF ]
        return getUnknownDecimalRanges(unknownVar, (Number)valueObj, operator, unknownOnLhs);

      }
      else if (PRIMITIVE_BOOLEAN.equals(unknownVarTypeName)) {
        // from: a=="false"
        // to:   a==false
        if (valueObj instanceof String) {
          String booleanString = (String)valueObj;
          // Only "true" or "false", in any letter case, are accepted; anything else such as "yes"
          // gives null instead of quietly becoming false through Boolean.valueOf.
          if (!(("true".equalsIgnoreCase(booleanString)) || ("false".equalsIgnoreCase(booleanString)))) {
            return null;
          }
          valueObj = Boolean.valueOf((String)valueObj);
        }

        // from: typeof(unknown)=boolean, a=false
        // to:   unknown range = false
        return getUnknownBooleanRanges(unknownVar, (Boolean)valueObj, operator);

      }
      else if (valueObj instanceof NullObject) {

        // from: typeof(unknown)=String, a=null
        // to:   unknown range = null
        return getUnknownNullRanges(unknownVar, operator);
      }

      // follow types cannot be transformed to ranges:
      // char, String, ...

      return null;
    }
    catch (NumberFormatException e) {
      // An unparsable numeric string ends in null, the same as a type that cannot be turned into
      // ranges.
      return null;
    }
  }

  /**
   * Builds one IntegerRange for an integral variable. A fractional bound such as 2.5 is rounded
   * inward, so the range keeps exactly the integers that satisfy the comparison. The side flag
   * decides whether the comparison reads as var OP value (true) or value OP var (false).
   */
  private static UnknownVariableRanges getUnknownIntegerRanges(final IXExpression unknownVar,
                                                               final Number valueObj,
                                                               final Operator operator,
                                                               final boolean unknownOnLhs) {

    if (valueObj == null) {
      return null;
    }

    // Bounds default to the long limits and narrow to the int limits only when the binding is
    // present and reports an integer type.
    boolean isLong = true;
    IXTypeBinding tbind = unknownVar.resolveTypeBinding();

    // narrow the bounds to int when the variable is known to be an int type
    if (!XASTNodeUtil.isNullBinding(tbind) && tbind.isIntegerType()) {
      isLong = false;
    }

    long minValue = Long.MIN_VALUE;
    if (!isLong) {
      minValue = Integer.MIN_VALUE;
    }
    long maxValue = Long.MAX_VALUE;
    if (!isLong) {
      maxValue = Integer.MAX_VALUE;
    }

    // x == 7 gives [7, 7]; x == 2.5 gives an empty IntegerRanges, since no integer equals a
    // fractional value.
    if (Operator.EQUALS.equals(operator)) {
      Long intObject = getExactInteger(valueObj);
      if (intObject != null) {
        long value = (long)intObject;
        return new UnknownVariableRanges(unknownVar,
                                         new IntegerRanges(new IntegerRange(value, true, value, true, isLong)));
      }
      else {

        //not interger, return empty ranges:
        return new UnknownVariableRanges(unknownVar, new IntegerRanges());
      }
    }
    else if (Operator.GREATER.equals(operator)) {
      // x > 2.5 floors to 2 and gives (2, max], that is 3 and up; 2.5 > x ceils to 3 and gives
      // [min, 3), that is 2 and below. A whole value such as 0 rounds to itself, so 0 > x yields
      // [min, 0).
      if (unknownOnLhs) {
        long value = getFloorInteger(valueObj);
        return new UnknownVariableRanges(unknownVar,
                                         new IntegerRanges(new IntegerRange(value, false, maxValue, true, isLong)));
      }
      else {
        long value = getCeilInteger(valueObj);
        return new UnknownVariableRanges(unknownVar,
                                         new IntegerRanges(new IntegerRange(minValue, true, value, false, isLong)));
      }
    }
    else if (Operator.GREATER_EQUALS.equals(operator)) {
      // x >= 2.5 ceils to 3 for [3, max]; 2.5 >= x floors to 2 for [min, 2].
      if (unknownOnLhs) {
        Long ceilInt = getCeilInteger(valueObj);
        long value = ceilInt;
        return new UnknownVariableRanges(unknownVar,
                                         new IntegerRanges(new IntegerRange(value, true, maxValue, true, isLong)));
      }
      else {
        long value = getFloorInteger(valueObj);
        return new UnknownVariableRanges(unknownVar,
                                         new IntegerRanges(new IntegerRange(minValue, true, value, true, isLong)));
      }
    }
    else if (Operator.LESS.equals(operator)) {
      // x < 2.5 ceils to 3 for [min, 3); 2.5 < x floors to 2 for (2, max].
      if (unknownOnLhs) {
        long value = getCeilInteger(valueObj);
        return new UnknownVariableRanges(unknownVar,
                                         new IntegerRanges(new IntegerRange(minValue, true, value, false, isLong)));
      }
      else {
        long value = getFloorInteger(valueObj);
        return new UnknownVariableRanges(unknownVar,
                                         new IntegerRanges(new IntegerRange(value, false, maxValue, true, isLong)));
      }
    }
    else if (Operator.LESS_EQUALS.equals(operator)) {
      // x <= 2.5 floors to 2 for [min, 2]; 2.5 <= x ceils to 3 for [3, max].
      if (unknownOnLhs) {
        long value = getFloorInteger(valueObj);
        return new UnknownVariableRanges(unknownVar,
                                         new IntegerRanges(new IntegerRange(minValue, true, value, true, isLong)));
      }
      else {
        long value = getCeilInteger(valueObj);
        return new UnknownVariableRanges(unknownVar,
                                         new IntegerRanges(new IntegerRange(value, true, maxValue, true, isLong)));
      }
    }
    else if (Operator.NOT_EQUALS.equals(operator)) {
      // x != 7 is the negation of the point range [7, 7]; x != 2.5 excludes no integer, so the
      // whole [min, max] range comes back.
      Long intObject = getExactInteger(valueObj);
      if (intObject != null) {
        IntegerRanges resultRanges =
                                   (IntegerRanges)RangesLogicalOperationUtil
                                                                            .negateRanges(new IntegerRanges(new IntegerRange(intObject.longValue(),
                                                                                                                             true,
                                                                                                                             intObject
                                                                                                                                      .longValue(),
                                                                                                                             true,
                                                                                                                             isLong)));
        return new UnknownVariableRanges(unknownVar, resultRanges);
      }
      else {
        return new UnknownVariableRanges(unknownVar,
                                         new IntegerRanges(new IntegerRange(minValue, true, maxValue, true, isLong)));
      }
    }

    // Operators other than the six comparisons give null.
    return null;
  }

  /**
   * Keeps the value exactly as a bound, with no rounding; the operator only decides which end is
   * open or closed and which infinity closes the other end.
   */
  private static UnknownVariableRanges getUnknownDecimalRanges(final IXExpression unknownVar,
                                                               final Number valueObj,
                                                               final Operator operator,
                                                               final boolean unknownOnLhs) {

    boolean isDouble = true;
    IXTypeBinding tbind = unknownVar.resolveTypeBinding();

    // use float ranges when the variable is known to be a float type
    if (!XASTNodeUtil.isNullBinding(tbind) && tbind.isFloatType()) {
      isDouble = false;
    }

    // Float.NEGATIVE_INFINITY widens to the same double as Double.NEGATIVE_INFINITY, so for a
    // float variable the isDouble flag passed to DecimalRange is what changes.
    double minValue = Double.NEGATIVE_INFINITY;
    if (!isDouble) {
      minValue = (double)Float.NEGATIVE_INFINITY;
    }

    double maxValue = Double.POSITIVE_INFINITY;
    if (!isDouble) {
      maxValue = (double)Float.POSITIVE_INFINITY;
    }

    double value = valueObj.doubleValue();

    if (Operator.EQUALS.equals(operator)) {
      return new UnknownVariableRanges(unknownVar, new DecimalRanges(new DecimalRange(value, true, value, true, isDouble)));
    }
    else if (Operator.GREATER.equals(operator)) {
      // x > 1.5 gives (1.5, max]; 1.5 > x gives [min, 1.5).
      if (unknownOnLhs) {
        return new UnknownVariableRanges(unknownVar,
                                         new DecimalRanges(new DecimalRange(value, false, maxValue, true, isDouble)));
      }
      else {
        return new UnknownVariableRanges(unknownVar,
                                         new DecimalRanges(new DecimalRange(minValue, true, value, false, isDouble)));
      }
    }
    else if (Operator.GREATER_EQUALS.equals(operator)) {
      if (unknownOnLhs) {
        return new UnknownVariableRanges(unknownVar,
                                         new DecimalRanges(new DecimalRange(value, true, maxValue, true, isDouble)));
      }
      else {
        return new UnknownVariableRanges(unknownVar,
                                         new DecimalRanges(new DecimalRange(minValue, true, value, true, isDouble)));
      }
    }
    else if (Operator.LESS.equals(operator)) {
      if (unknownOnLhs) {
        return new UnknownVariableRanges(unknownVar,
                                         new DecimalRanges(new DecimalRange(minValue, true, value, false, isDouble)));
      }
      else {
        return new UnknownVariableRanges(unknownVar,
                                         new DecimalRanges(new DecimalRange(value, false, maxValue, true, isDouble)));
      }
    }
    else if (Operator.LESS_EQUALS.equals(operator)) {
      if (unknownOnLhs) {
        return new UnknownVariableRanges(unknownVar,
                                         new DecimalRanges(new DecimalRange(minValue, true, value, true, isDouble)));
      }
      else {
        return new UnknownVariableRanges(unknownVar,
                                         new DecimalRanges(new DecimalRange(value, true, maxValue, true, isDouble)));
      }
    }
    else if (Operator.NOT_EQUALS.equals(operator)) {
      // Inequality is expressed as the negation of the single point [value, value].
      DecimalRanges resultRanges = (DecimalRanges)RangesLogicalOperationUtil
                                                                            .negateRanges(new DecimalRanges(new DecimalRange(value,
                                                                                                                             true,
                                                                                                                             value,
                                                                                                                             true,
                                                                                                                             isDouble)));
      return new UnknownVariableRanges(unknownVar, resultRanges);
    }

    return null;
  }

  /**
   * A Long passes through; any other Number is cast to Double, and a whole double such as 3.0
   * becomes 3L while 3.5 yields null.
   */
  private static Long getExactInteger(Number num) {
    if (num instanceof Long) {
      return (Long)num;
    }
    Double doubleNum = (Double)num;
    if (doubleNum % 1 == 0) {
      return doubleNum.longValue();
    }
    return null;
  }

  /**
   * Rounds a Double toward positive infinity, so 2.1 gives 3 and -2.1 gives -2; a Long is returned
   * unchanged.
   */
  private static Long getCeilInteger(Number num) {
    if (num instanceof Long) {
      return (Long)num;
    }
    return (long)Math.ceil((Double)num);
  }

  /**
   * Rounds a Double toward negative infinity, so 2.9 gives 2 and -2.1 gives -3; a Long is returned
   * unchanged.
   */
  private static Long getFloorInteger(Number num) {
    if (num instanceof Long) {
      return (Long)num;
    }
    return (long)Math.floor((Double)num);
  }

  /**
   * Only == and != apply: x == false keeps false, while x != false becomes the range holding true
   * by inverting the value. Other operators give null.
   */
  private static UnknownVariableRanges getUnknownBooleanRanges(IXExpression unknownVar,
                                                               Boolean valueObj,
                                                               Operator operator) {
    boolean value = valueObj;
    if (Operator.EQUALS.equals(operator)) {
      return new UnknownVariableRanges(unknownVar, new BooleanRanges(value));
    }
    else if (Operator.NOT_EQUALS.equals(operator)) {
      return new UnknownVariableRanges(unknownVar, new BooleanRanges(!value));
    }

    return null;
  }

  /**
   * x == null gives NullRanges(true) and x != null gives NullRanges(false); other operators give
   * null.
   */
  private static UnknownVariableRanges getUnknownNullRanges(IXExpression unknownVar,
                                                            Operator operator) {

    if (Operator.EQUALS.equals(operator)) {
      return new UnknownVariableRanges(unknownVar, new NullRanges(true));
    }
    else if (Operator.NOT_EQUALS.equals(operator)) {
      return new UnknownVariableRanges(unknownVar, new NullRanges(false));
    }

    return null;
  }

  @Override
  public boolean equals(final Object compareToObj) {
    // Equality rests on the expression's text rather than node identity, so two distinct nodes
    // with the same source text and equal ranges compare equal.
    if (!(compareToObj instanceof UnknownVariableRanges)) {
      return false;
    }

    UnknownVariableRanges compareToVariableRanges = (UnknownVariableRanges)compareToObj;

    String nameStr = _name.toString();
    if (nameStr == null) {
      return false;
    }
    if (Objects.equals(_name.toString(), compareToVariableRanges._name.toString()) &&
        Objects.equals(_ranges, compareToVariableRanges._ranges)) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same two parts that equals compares, which keeps the two methods consistent.
    return Objects.hash(_name.toString(), _ranges);
  }

  /**
   * @return the ranges
   */
  public final AbstractRanges getRanges() {
    return _ranges;
  }

  /**
   * @return the name
   */
  public final IXExpression getUnknownVariable() {
    return _name;
  }

  /**
   * @param ranges the ranges to set
   */
  public final void setRanges(AbstractRanges ranges) {
    _ranges = ranges;
  }

  // Debug:
  @Override
  public final String toString() {
    // A null name text prints as "null" through String.valueOf, followed by ": " and the ranges.
    return new StringBuilder(String.valueOf(_name.toString())).append(": ").append(_ranges.toString()).toString();
  }
}
