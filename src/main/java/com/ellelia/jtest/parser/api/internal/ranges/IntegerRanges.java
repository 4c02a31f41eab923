/*
 * Holds a set of disjoint-or-overlapping IntegerRange values in a TreeSet ordered by
 * IntegerRangeComparator, so iteration, toString and getToValue see ranges sorted by start point,
 * then end point. Both constructors must put a TreeSet into the inherited _ranges field, because
 * getToValue casts it to TreeSet to call last().
 */
package com.ellelia.jtest.parser.api.internal.ranges;

import java.util.Iterator;
import java.util.Objects;
import java.util.TreeSet;

public class IntegerRanges extends AbstractNumericRanges
{
	public IntegerRanges()
	{
		_ranges = new TreeSet(new IntegerRangeComparator());
	}

	public IntegerRanges(IntegerRange range)
	{
		_ranges = new TreeSet(new IntegerRangeComparator());
		_ranges.add(range);
	}

	@Override
	public boolean equals(Object compareObj)
	{
		if (!(compareObj instanceof IntegerRanges))
		{
			return false;
		}
		IntegerRanges inObj = (IntegerRanges)compareObj;
		if (inObj._ranges.size() != _ranges.size())
		{
			return false;
		}
		// Sizes already match and the TreeSet holds no comparator-duplicates, so finding every
		// range of the other set here is enough; contains goes through the comparator, so [2,5)
		// matches [2,4].
		Iterator iter = inObj._ranges.iterator();
		while (iter.hasNext())
		{
			Object nextObj = iter.next();
			if (_ranges.contains(nextObj))
			{
			}
			else
			{
				return false;
			}
		}
		return true;
	}
	
	@Override
	public int hashCode()
	{
		// The set hash sums IntegerRange hashes, which turn exclusive ends into inclusive ones, so
		// [2,5) and [2,4] hash alike.
		return Objects.hash(_ranges, IntegerRanges.class);
	}

	/**
	 * return the string value of the integer ranges
	 */
	@Override
	public String toString()
	{
		if (_ranges.isEmpty())
		{
			return "[no value]";
		}
		
		StringBuilder outString = new StringBuilder("");
		Iterator iter = _ranges.iterator();
		
		while (iter.hasNext())
		{
			IntegerRange range = (IntegerRange)iter.next();
			outString.append(range.toString()).append(" ");
		}
		return outString.toString();
	}

	/**
	 * if the integer range always true
	 * return true only if this IntegerRanges only have one range &&
	 * this range is all value between (-inf, +inf)
	 * @return true if this range is always true
	 */
	@Override
	public boolean isAlwaysTrue()
	{
		if (_ranges.size() != 1)
		{
			return false;
		}
		else
		{
			IntegerRange range = (IntegerRange)_ranges.iterator().next();
			return range.isAlwaysTrue();
		}
	}

	@Override
	public boolean isAlwaysFalse()
	{
		// An empty set never enters the loop and so counts as always false.
		Iterator iter = _ranges.iterator();
		while (iter.hasNext())
		{
			IntegerRange range = (IntegerRange)iter.next();
			if (range.isAlwaysFalse())
			{
			}
			else
			{
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isDecimalRanges()
	{
		return false;
	}
	
	@Override
	public boolean isIntegerRanges()
	{
		return true;
	}
	
	@Override
	public Number getToValue()
	{
		// last() is the range with the greatest start point; on an empty set TreeSet.last throws
		// NoSuchElementException.
		IntegerRange intRange = (IntegerRange)((TreeSet)_ranges).last();
		// [6,7] -> 7
		if (intRange.isToInclusive())
		{
			return intRange.getToValue();
		}
		// [6,8) -> 7
		else
		{
			return intRange.getToValue() - 1;
		}
	}
}
