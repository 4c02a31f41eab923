/*
 * Reverses the natural Integer order: compare(5, 3) returns -1 and compare(3, 5) returns 1.
 */
package com.ellelia.jtest.context.implementations;

import java.util.Comparator;

/**
 * Compares encoding counts, ordering higher counts first.
 */
public class EncodingCountComparator implements Comparator<Integer>{

  @Override
  public int compare( Integer iLeft, Integer iRight) {
    if(iLeft> iRight)
      return -1;
    if( iLeft < iRight)
      return 1;
    // Reached only for equal values, so this yields 0.
    return iLeft.compareTo( iRight);
  }
}
