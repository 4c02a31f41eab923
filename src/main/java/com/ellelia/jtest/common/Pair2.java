package com.ellelia.jtest.common;

/**
 * Two values held together, under the name some callers use. Equal when both values are equal.
 */
public class Pair2<A, B> extends Pair<A, B>
{
  public Pair2(A first, B second)
  {
    super(first, second);
  }
}
