/*
 * Orders DecimalRange pairs with their own compareTo for the sorted sets in DecimalRanges; any
 * other pair compares as -1.
 */
package com.ellelia.jtest.parser.api.internal.ranges;

import java.util.Comparator;

public class DecimalRangeComparator implements Comparator {
	
    @Override
    public int compare (Object o1, Object o2) {
      if ((o1 instanceof DecimalRange) && (o2 instanceof DecimalRange)) {
    	return ((DecimalRange) o1).compareTo(o2);
      } else {
        return -1;
      }
    }
}
