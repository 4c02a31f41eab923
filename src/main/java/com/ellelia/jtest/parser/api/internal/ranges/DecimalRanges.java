/*
 * Holds a set of decimal intervals sorted by DecimalRangeComparator and derives set-level answers
 * from them: equality, text, always-true, always-false and the upper end of the last range.
 */
package com.ellelia.jtest.parser.api.internal.ranges;

import java.util.Iterator;
import java.util.Objects;
import java.util.TreeSet;

public class DecimalRanges extends AbstractNumericRanges {

  public DecimalRanges() {
    // The comparator's order also decides duplicates: adding a range equal in all four fields to
    // one already present leaves the set unchanged.
    _ranges = new TreeSet<>(new DecimalRangeComparator());
  }

  public DecimalRanges(DecimalRange range) {
    _ranges = new TreeSet<>(new DecimalRangeComparator());
    _ranges.add(range);
  }

  @Override
  public boolean equals(Object compareObj) {
    if (!(compareObj instanceof DecimalRanges)) {
      return false;
    }
    DecimalRanges inObj = (DecimalRanges) compareObj;
    if (inObj._ranges.size() != _ranges.size()) {
      return false;
    }
    for (Iterator iter = inObj._ranges.iterator(); iter.hasNext();) {
      if (!_ranges.contains(iter.next())) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return Objects.hash(_ranges, DecimalRange.class);
  }

  @Override
  public String toString() {
    if (_ranges.isEmpty()) {
      return "[no value]";
    }
    StringBuilder outString = new StringBuilder("");
    for (Iterator iter = _ranges.iterator(); iter.hasNext();) {
      DecimalRange outRange = (DecimalRange) iter.next();
      outString.append(outRange.toString()).append(" ");
    }
    return outString.toString();
  }

  @Override
  public boolean isAlwaysTrue() {
    // Only a set holding exactly one range can be always true, since it needs a single closed
    // range over both infinities.
    if (_ranges.size() != 1) {
      return false;
    }
    DecimalRange range = (DecimalRange) _ranges.iterator().next();
    return range.isAlwaysTrue();
  }

  @Override
  public boolean isAlwaysFalse() {
    // An empty set passes the loop and counts as always false.
    for (Iterator iter = _ranges.iterator(); iter.hasNext();) {
      DecimalRange range = (DecimalRange) iter.next();
      if (!range.isAlwaysFalse()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isDecimalRanges() {
      return true;
  }

  @Override
  public boolean isIntegerRanges() {
      return false;
  }

  @Override
  public Number getToValue() {
    // last() is the greatest range in compareTo order, the one with the highest lower bound, and
    // it throws NoSuchElementException on an empty set. An exclusive upper end yields the next
    // smaller double: for [0,5) that is Math.nextDown(5.0), 4.999999999999999.
    final DecimalRange decRange = (DecimalRange) ((TreeSet) _ranges).last();
    if (decRange.isToInclusive()) {
      return decRange.getToValue();
    } else {
      // 上界不包含时取略小于上界的值
      return Math.nextDown(decRange.getToValue());
    }
  }
}
