/*
 * Holds two values, either possibly null, in final fields; equals and hashCode combine both, so
 * pairs work as map or set keys.
 */
package com.ellelia.jtest.common;

import java.util.Objects;

/**
 * Two values held together. Equal when both values are equal.
 */
public class Pair<A, B>
{
  private final A _first;
  private final B _second;

  public Pair(A first, B second)
  {
    _first = first;
    _second = second;
  }

  public A getFirst()
  {
    return _first;
  }

  public B getSecond()
  {
    return _second;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    // Matching getClass(), not instanceof, makes a Pair and a Pair2 with equal values unequal,
    // e.g. new Pair<>(1, 2) versus new Pair2<>(1, 2).
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    Pair<?, ?> other = (Pair<?, ?>) obj;
    return Objects.equals(_first, other._first) && Objects.equals(_second, other._second);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(_first, _second);
  }

  @Override
  public String toString()
  {
    return "(" + _first + ", " + _second + ")";
  }
}
