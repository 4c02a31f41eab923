/*
 * Models one interval of doubles whose two ends are separately inclusive or exclusive, with
 * infinities for unbounded sides, and combines intervals pairwise. intersect and union place the
 * other range's lower end against this range's ends to pick a case, then build a new range, or
 * return null when the result is not one interval; neither call changes either operand. compareTo
 * gives the order DecimalRanges relies on for its sorted set, and the isAlways checks test for the
 * whole line or an empty interval.
 */
package com.ellelia.jtest.parser.api.internal.ranges;

import java.util.Objects;

/**
 * Implements raw Comparable, so compareTo takes Object and casts; passing anything other than a
 * DecimalRange throws ClassCastException.
 */
public class DecimalRange implements Comparable {
  /** 从属性,数字对象 */
  private Double _fromValue;

  /** 为属性,数字对象 */
  private Double _toValue;

  /** 从值是否被包含在范围中的标志。TRUE表示值被包括在内 */
  private boolean _fromInclusive;

  /** 到值是否被包含在范围中的标志。TRUE表示值被包括在内 */
  private boolean _toInclusive;

  /** TRUE表示该范围影响双精度值 */
  private final boolean _isDouble;

  /** Double.NEGATIVE_INFINITY 字符串表示 */
  private static final String NEG_INF = "NEG_INF";

  /** Double.POSITIVE_INFINITY 字符串表示 */
  private static final String POS_INF = "POS_INF";

  /**
   * 构造器
   * 
   * @param fromValue 从值
   * @param fromInclusive 标记从值包含在范围内
   * @param toValue 为值
   * @param toInclusive 标志，使包含在范围内的值
   * @param isDouble 指示对象是否代表double的标记
   */
  public DecimalRange(double fromValue, boolean fromInclusive, double toValue, boolean toInclusive,
      boolean isDouble) {
    // Nothing checks that fromValue is at most toValue; intersect and union assume it, and
    // isAlwaysFalse is what detects an inverted or empty interval.
    _fromValue = fromValue;
    _fromInclusive = fromInclusive;
    _toValue = toValue;
    _toInclusive = toInclusive;
    _isDouble = isDouble;
  }

  /**
   * 该范围的字面值是否为双精度值
   */
  public boolean isDouble() {
    return _isDouble;
  }

  private double getMinValue() {
    if (_isDouble) {
      return Double.NEGATIVE_INFINITY;
    } else {
      return Double.NEGATIVE_INFINITY;
    }
  }

  private double getMaxValue() {
    if (_isDouble) {
      return Double.POSITIVE_INFINITY;
    } else {
      return Double.POSITIVE_INFINITY; 
    }
  }

  @Override
  public boolean equals(Object compareObj) {
    if (!(compareObj instanceof DecimalRange)) {
      return false;
    }

    DecimalRange inRange = (DecimalRange) compareObj;
    // Compares the bounds with Double.equals and both inclusive flags but not _isDouble, so ranges
    // differing only in that flag are equal; hashCode uses the same four fields to stay
    // consistent.
    if (_fromValue.equals(inRange._fromValue) && _toValue.equals(inRange._toValue)
        && _fromInclusive == inRange._fromInclusive && _toInclusive == inRange._toInclusive) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(_fromInclusive, _fromValue, _toInclusive, _toValue, DecimalRange.class);
  }

  @Override
  public int compareTo(Object inObj) {
    DecimalRange range1 = this;
    DecimalRange range2 = (DecimalRange) inObj;

    // Order: lower bound ascending, then an inclusive lower end first, then upper bound ascending,
    // then an exclusive upper end first. Example: [1,5] sorts before (1,5], and [1,5) before
    // [1,5].
    if (range1.getFromValue().compareTo(range2.getFromValue()) != 0) {
      return range1.getFromValue().compareTo(range2.getFromValue());
    }

    if (range1.isFromInclusive() != range2.isFromInclusive()) {
      // 优先级inclusive为前
      if (range1.isFromInclusive()) {
        return -1;
      } else {
        return 1;
      }
    }

    if (range1.getToValue().compareTo(range2.getToValue()) != 0) {
      return range1.getToValue().compareTo(range2.getToValue());
    }

    if (range1.isToInclusive() != range2.isToInclusive()) {
      // 到值inclusive排在后
      if (range1.isToInclusive()) {
        return 1;
      } else {
        return -1;
      }
    }

    // Returning 0 only when all four fields agree matches equals, so a TreeSet using this order
    // drops a range only when an equal one is already present.
    return 0;
  }

  @Override
  public String toString() {
    double from, to;
    String fromString, toString, fromBrace, toBrace;

    from = _fromValue.doubleValue();
    // Values strictly between the infinities print as numbers; negative infinity fails the first
    // test and passes the second, printing NEG_INF, while positive infinity falls through to
    // POS_INF. Example: -Infinity exclusive to 2.5 inclusive prints (NEG_INF , 2.5].
    if ((getMinValue() < from) && (from < getMaxValue())) {
      fromString = _fromValue.toString();
    } else if (from < getMaxValue()) {
      fromString = NEG_INF;
    } else {
      fromString = POS_INF;
    }

    to = _toValue.doubleValue();
    if ((getMinValue() < to) && (to < getMaxValue())) {
      toString = _toValue.toString();
    } else if (to < getMaxValue()) {
      toString = NEG_INF;
    } else {
      toString = POS_INF;
    }

    if (_fromInclusive) {
      fromBrace = "[";
    } else {
      fromBrace = "(";
    }
    if (_toInclusive) {
      toBrace = "]";
    } else {
      toBrace = ")";
    }

    return fromBrace + fromString + " , " + toString + toBrace;
  }

  /**
   * 范围交点方法
   * 
   * @param addRange another range to intersect
   * @pre addRange != null && _fromValue <= _toValue
   * @post the result range (or null) is in the range of the intersection
   * @return this range intersected with addRange
   * @exception NullPointerException if addRange is null
   */
  public DecimalRange intersect(DecimalRange addRange) {
    // Delegates to intersect0; a null result means the two ranges share no value.
    DecimalRange resultRange = intersect0(addRange);

    if (resultRange == null) {
      return null;
    }

    return resultRange;
  }

  /**
   * Chooses a case by where addFrom lies against this range (below thisFrom, equal to it, strictly
   * inside, equal to thisTo, or above), then by addTo, taking at each shared endpoint the stricter
   * inclusive flag. Example: [0,10] with (5,20] has addFrom inside and addTo above, giving (5,10].
   */
  private DecimalRange intersect0(DecimalRange addRange) {
    double thisFrom, thisTo, addFrom, addTo;
    boolean thisFromInclusive, thisToInclusive, addFromInclusive, addToInclusive;
    boolean isDouble;

    thisFrom = _fromValue.doubleValue();
    thisTo = _toValue.doubleValue();
    thisFromInclusive = _fromInclusive;
    thisToInclusive = _toInclusive;

    addFrom = addRange._fromValue.doubleValue();
    addTo = addRange._toValue.doubleValue();
    addFromInclusive = addRange._fromInclusive;
    addToInclusive = addRange._toInclusive;

    isDouble = _isDouble || addRange._isDouble;

    if (addFrom < thisFrom) { // case 1
      if (addTo < thisFrom) {
        return null;
      } else if (Double.compare(addTo, thisFrom) == 0) {
        if (thisFromInclusive && addToInclusive) {
          return new DecimalRange(addTo, true, addTo, true, isDouble);
        } else {
          return null;
        }
      } else if (addTo < thisTo) {
        return new DecimalRange(thisFrom, thisFromInclusive, addTo, addToInclusive, isDouble);
      } else if (Double.compare(addTo, thisTo) == 0) {
        if (addToInclusive && thisToInclusive) {
          return new DecimalRange(thisFrom, thisFromInclusive, thisTo, true, isDouble);
        } else {
          return new DecimalRange(thisFrom, thisFromInclusive, thisTo, false, isDouble);
        }
      } else {
        return new DecimalRange(thisFrom, thisFromInclusive, thisTo, thisToInclusive, isDouble);
      }
    } else if (Double.compare(addFrom, thisFrom) == 0) {
      // With equal lower bounds the result includes that bound only if both ranges do. The
      // single-value test looks only at this range: intersecting [3,3] with (3,8] leaves nothing,
      // so null.
      boolean resultFromInclusive = thisFromInclusive && addFromInclusive;
      // 单值范围去掉端点后为空
      if (resultFromInclusive == false && isSingleValue()) {
        return null;
      }

      if (addTo < thisTo) { // case 2
        return new DecimalRange(thisFrom, resultFromInclusive, addTo, addToInclusive, isDouble);
      } else if (Double.compare(addTo, thisTo) == 0) { // case 3
        boolean resultToInclusive = thisToInclusive && addToInclusive;
        return new DecimalRange(thisFrom, resultFromInclusive, thisTo, resultToInclusive, isDouble);
      } else { // case 4
        return new DecimalRange(thisFrom, resultFromInclusive, thisTo, thisToInclusive, isDouble);
      }
    } else if ((addFrom > thisFrom) && (addFrom < thisTo)) {
      if (addTo < thisTo) { // case 5
        return new DecimalRange(addFrom, addFromInclusive, addTo, addToInclusive, isDouble);
      } else if (Double.compare(addTo, thisTo) == 0) {
        if (thisToInclusive && addToInclusive) {
          return new DecimalRange(addFrom, addFromInclusive, addTo, true, isDouble);
        } else {
          return new DecimalRange(addFrom, addFromInclusive, addTo, false, isDouble);
        }
      } else {
        return new DecimalRange(addFrom, addFromInclusive, thisTo, thisToInclusive, isDouble);
      }
    } else if (Double.compare(addFrom, thisTo) == 0) {
      if (addFromInclusive && thisToInclusive) {
        return new DecimalRange(addFrom, true, addFrom, true, isDouble);
      } else {
        return null;
      }
    } else { // addFrom > thisTo
      return null;
    }
  }

  /**
   * 范围并集方法。
   * 
   * @param addRange 要与之合并的另一个范围。
   * @pre addRange != null && _fromValue <= _toValue。
   * @post 结果范围在并集的范围内。
   * @return 该范围与addRange的并集。
   * @exception NullPointerException 如果addRange为空。
   */
  public DecimalRange union(DecimalRange addRange) {
    // Returns null whenever the two ranges neither overlap nor meet at a point covered by at least
    // one of them, since the result would not be one interval; callers then have to keep both.
    // Otherwise each end takes the outer bound, and where bounds coincide, the looser inclusive
    // flag.
    double thisFrom, thisTo, addFrom, addTo;
    boolean thisFromInclusive, thisToInclusive, addFromInclusive, addToInclusive;
    boolean isDouble;

    thisFrom = _fromValue.doubleValue();
    thisTo = _toValue.doubleValue();
    thisFromInclusive = _fromInclusive;
    thisToInclusive = _toInclusive;

    addFrom = addRange._fromValue.doubleValue();
    addTo = addRange._toValue.doubleValue();
    addFromInclusive = addRange._fromInclusive;
    addToInclusive = addRange._toInclusive;

    isDouble = _isDouble || addRange._isDouble;

    if (addFrom < thisFrom) {
      if (addTo < thisFrom) { // 情况1
        return null;
      } else if (Double.compare(addTo, thisFrom) == 0) { // 情况2
        // Meeting ends merge when either side covers the shared point: [-5,0) with [0,10] becomes
        // [-5,10], while [-5,0) with (0,10] returns null because 0 is in neither.
        if (addToInclusive || thisFromInclusive) {
          return new DecimalRange(addFrom, addFromInclusive, thisTo, thisToInclusive, isDouble);
        } else {
          return null;
        }
      } else if (addTo < thisTo) { // 情况3
        return new DecimalRange(addFrom, addFromInclusive, thisTo, thisToInclusive, isDouble);
      } else if (Double.compare(addTo, thisTo) == 0) {
        return new DecimalRange(addFrom, addFromInclusive, thisTo, thisToInclusive || addToInclusive, isDouble);
      } else { // 情况4
        return new DecimalRange(addFrom, addFromInclusive, addTo, addToInclusive, isDouble);
      }
    } else if (Double.compare(addFrom, thisFrom) == 0) {
      boolean resultInclusive = thisFromInclusive || addFromInclusive;

      if (addTo < thisTo) { // 情况5
        return new DecimalRange(thisFrom, resultInclusive, thisTo, thisToInclusive, isDouble);
      } else if (Double.compare(addTo, thisTo) == 0) { // 情况6
        if (thisToInclusive || addToInclusive) {
          return new DecimalRange(thisFrom, resultInclusive, thisTo, true, isDouble);
        } else {
          return new DecimalRange(thisFrom, resultInclusive, thisTo, false, isDouble);
        }
      } else { // 情况7
        return new DecimalRange(addFrom, resultInclusive, addTo, addToInclusive, isDouble);
      }
    } else if ((addFrom > thisFrom) && (addFrom < thisTo)) {
      if (addTo < thisTo) { // 情况8
        return new DecimalRange(thisFrom, thisFromInclusive, thisTo, thisToInclusive, isDouble);
      } else if (Double.compare(addTo, thisTo) == 0) { // 情况9
        if (thisToInclusive || addToInclusive) {
          return new DecimalRange(thisFrom, thisFromInclusive, thisTo, true, isDouble);
        } else {
          return new DecimalRange(thisFrom, thisFromInclusive, thisTo, false, isDouble);
        }
      } else { // 情况10
        return new DecimalRange(thisFrom, thisFromInclusive, addTo, addToInclusive, isDouble);
      }
    } else if (addFrom == thisTo) {
      // 应该合并的情况
      if (thisToInclusive || addFromInclusive) { // 情况11
        return new DecimalRange(thisFrom, thisFromInclusive, addTo, addToInclusive, isDouble);
      } else { // 情况12
        return null;
      }
    } else { // 情况13: addFrom > thisTo
      return null;
    }
  }

  public boolean isSingleValue() {
    // Double.equals compares bit patterns, so a range from -0.0 to 0.0 is not single-valued here.
    return _fromValue.equals(_toValue);
  }

  public Double getFromValue() {
    return _fromValue;
  }

  public Double getToValue() {
    return _toValue;
  }

  public boolean isFromInclusive() {
    return _fromInclusive;
  }

  public boolean isToInclusive() {
    return _toInclusive;
  }

  /**
   * The setters mutate in place; a range already held in a TreeSet ordered by compareTo must be
   * removed before its bounds or flags change, or the set's ordering breaks and lookups can miss
   * it.
   */
  public void setFromValue(Double fromValue) {
    _fromValue = fromValue;
  }

  public void setToValue(Double toValue) {
    _toValue = toValue;
  }

  public void setFromInclusive(boolean fromInclusive) {
    _fromInclusive = fromInclusive;
  }

  public void setToInclusive(boolean toInclusive) {
    _toInclusive = toInclusive;
  }

  /**
   * @return true 总是真
   */
  public boolean isAlwaysTrue() {
    // Only a closed range whose ends reach both infinities, [NEG_INF , POS_INF], counts; an
    // exclusive end at infinity makes this false.
    if ((_fromInclusive == true) && (_toInclusive == true) && (_fromValue <= getMinValue())
        && (_toValue >= getMaxValue())) {
      return true;
    }

    return false;
  }

  /**
   * @return true 总是假
   */
  public boolean isAlwaysFalse() {
    // A closed range counts as non-empty whatever its bounds. A half-open one is empty when from
    // >= to, e.g. [3,3); a fully open one is empty when from is positive infinity or from >= to,
    // e.g. (3,3).
    if ((_fromInclusive == true) && (_toInclusive == true)) {
      return false;
    } else if ((_fromInclusive == true) && (_toInclusive == false) || (_fromInclusive == false)
        && (_toInclusive == true)) {
      if (_fromValue >= _toValue) {
        return true;
      } else {
        return false;
      }
    } else {
      // 从值为正无穷的开区间为空
      if(Double.compare(_fromValue, getMaxValue()) == 0) {
          return true;
      }
      
      if (_fromValue >= _toValue) {
        return true;
      } else {
        return false;
      }
    }
  }
}
