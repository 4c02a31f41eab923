/*
 * Orders IntegerRange objects by their own compareTo, which compares start points first and end
 * points only on a tie.
 */
package com.ellelia.jtest.parser.api.internal.ranges;

import java.util.Comparator;

public class IntegerRangeComparator implements Comparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		if (o1 instanceof IntegerRange && o2 instanceof IntegerRange)
		{
			IntegerRange range1 = (IntegerRange)o1;
			IntegerRange range2 = (IntegerRange)o2;
			
			return range1.compareTo(range2);
		}
		else
		{
			// An operand that is not an IntegerRange always compares as -1, whatever the argument
			// order.
			return -1;
		}
	}
}
