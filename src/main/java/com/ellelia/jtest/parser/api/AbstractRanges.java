/*
 * Abstract base for inferred value ranges: a shared raw set, plus queries about which kind the
 * ranges are and whether they are constant-true or constant-false.
 */
package com.ellelia.jtest.parser.api;

import java.util.Set;

/**
 * Object representing inferred ranges of values.
 */
public abstract class AbstractRanges {

  /**
   * Raw and public, so any caller may replace it or store elements of any type.
   */
  public Set _ranges;

  public abstract boolean isAlwaysTrue();

  public abstract boolean isAlwaysFalse();

  public abstract boolean isBooleanRanges();

  public abstract boolean isNumericRanges();

  public abstract boolean isDecimalRanges();

  public abstract boolean isIntegerRanges();

  public abstract boolean isNullRanges();

  public abstract boolean equals(Object o);
}
