/*
 * Represents what a boolean expression can evaluate to as a single int code, one of the four
 * constants, and answers the AbstractRanges type checks as a boolean set. Equality, hashing and
 * the text form depend only on that code, so two instances holding the same code are
 * interchangeable.
 */
package com.ellelia.jtest.parser.api.internal.ranges;

import com.ellelia.jtest.parser.api.AbstractRanges;

import java.util.Objects;

/**
 * 
 * 布尔表达式范围结构class
 * 
 */
public class BooleanRanges extends AbstractRanges {

  /**
   * 常量
   */
  public static final int NOT_TRUE_NOR_FALSE = -1;
  /**
   * The codes line up so that the boolean constructor maps false to 0 and true to 1; TRUE_OR_FALSE
   * (2) and NOT_TRUE_NOR_FALSE (-1) are reached only through the int or no-argument constructor,
   * or by assigning the public field.
   */
  public static final int FALSE = 0;
  public static final int TRUE = 1;
  public static final int TRUE_OR_FALSE = 2;

  /**
   * Holds one of the constants above; the no-argument constructor leaves it at NOT_TRUE_NOR_FALSE.
   */
  public int _booleanRangeType;

  /**
   * 构造器
   */
  public BooleanRanges() {
    _booleanRangeType = NOT_TRUE_NOR_FALSE;
  }

  /**
   * 构造器
   * 
   * @param type 布尔范围类型
   */
  public BooleanRanges(int type) {
    // The code is stored unchecked; a value outside -1..2, say 7, is kept as is, and toString then
    // reports unknown type.
    _booleanRangeType = type;
  }

  /**
   * 构造器
   * 
   * @param value true or false
   */
  public BooleanRanges(boolean value) {
    if (value) {
      _booleanRangeType = TRUE;
    } else {
      _booleanRangeType = FALSE;
    }
  }

  @Override
  public boolean equals(Object compareObj) {
    if (!(compareObj instanceof BooleanRanges)) {
      return false;
    }

    BooleanRanges inObj = (BooleanRanges) compareObj;
    if (inObj._booleanRangeType == _booleanRangeType) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same single field that equals compares, so equal instances share a hash code, as
    // hash-based collections require.
    return Objects.hash(_booleanRangeType, BooleanRanges.class);
  }

  @Override
  public String toString() {
    switch (_booleanRangeType) {
      case NOT_TRUE_NOR_FALSE:
        return "Not true nor false (value cannot be resolved)";
      case FALSE:
        return "Can only be false";
      case TRUE:
        return "Can only be true";
      case TRUE_OR_FALSE:
        return "Can be true or false";
    }
    return "unknown type";
  }

  /**
   * 表达式总是true
   */
  @Override
  public boolean isAlwaysTrue() {
    if (_booleanRangeType == TRUE_OR_FALSE) {
      return true;
    }
    return false;
  }

  /**
   * 表达式总是false
   */
  @Override
  public boolean isAlwaysFalse() {
    if (_booleanRangeType == NOT_TRUE_NOR_FALSE) {
      return true;
    }
    return false;
  }

  /**
   * @return 该表达式的布尔值类型
   */
  public int getBooleanType() {
    return _booleanRangeType;
  }

  @Override
  public boolean isBooleanRanges() {
    return true;
  }

  @Override
  public boolean isNumericRanges() {
    return false;
  }

  @Override
  public boolean isDecimalRanges() {
    return false;
  }

  @Override
  public boolean isIntegerRanges() {
    return false;
  }

  @Override
  public boolean isNullRanges() {
    return false;
  }
}
