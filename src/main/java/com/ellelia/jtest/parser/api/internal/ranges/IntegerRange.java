package com.ellelia.jtest.parser.api.internal.ranges;

import java.util.Objects;

/**
 * A span of integer values with inclusive or exclusive ends. The isLong flag picks whether the int
 * or long limits stand for infinity. Ranges are compared by the integers they cover, not by their
 * raw bounds.
 */
public class IntegerRange implements Comparable
{
	private Long _fromValue;
	
	private Long _toValue;
	
	private boolean _fromInclusive;
	
	private boolean _toInclusive;

	private final boolean _isLong;
	
	private static final String NEG_INF = "NEG_INF";
	
	private static final String POS_INF = "POS_INF";
	
	public IntegerRange(long fromValue, boolean fromInclusive, long toValue, boolean toInclusive, boolean isLong)
	{
		_fromValue = Long.valueOf(fromValue);
		_fromInclusive = fromInclusive;
		_toValue = Long.valueOf(toValue);
		_toInclusive = toInclusive;
		_isLong = isLong;
	}
	
	public boolean isLong()
	{
		return _isLong;
	}
	
	/**
	 * Lower limit for this range's type. A from value at or below it counts as negative infinity.
	 */
	private long getMinValue()
	{
		if(_isLong)
		{
			return Long.MIN_VALUE;
		}
		else
		{
			return Integer.MIN_VALUE;
		}
	}
	
	private long getMaxValue()
	{
		if(_isLong)
		{
			return Long.MAX_VALUE;
		}
		else
		{
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Goes through compareTo, so ranges covering the same integers are equal even when their
	 * bounds differ, e.g. [2,5] and (1,5]. The isLong flag plays no part.
	 */
	public boolean equals(Object compareObj)
	{
		if (!(compareObj instanceof IntegerRange))
		{
			return false;
		}
		if (compareTo(compareObj) == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(_fromInclusive ? _fromValue : _fromValue + 1, _toInclusive ? _toValue : _toValue - 1, IntegerRange.class);
	}
	
	public String toString()
	{
		String fromString = null;
		// Bounds equal to the type limits print as NEG_INF or POS_INF. An int range starting at
		// Integer.MIN_VALUE prints NEG_INF, but a long range does so only at Long.MIN_VALUE.
		if (_fromValue == getMinValue())
		{
			fromString = NEG_INF;
		}
		else if (_fromValue == getMaxValue())
		{
			fromString = POS_INF;
		}
		else
		{
			fromString = _fromValue.toString();
		}
		
		String toString = null;
		if (_toValue == getMaxValue())
		{
			toString = POS_INF;
		}
		else if (_toValue == getMinValue())
		{
			toString = NEG_INF;
		}
		else
		{
			toString = _toValue.toString();
		}
		
		String fromBrace = null;
		String toBrace = null;
		if (_fromInclusive)
		{
			fromBrace = "[";
		}
		else
		{
			fromBrace = "(";
		}
		if (_toInclusive)
		{
			toBrace = "]";
		}
		else
		{
			toBrace = ")";
		}
		
		return fromBrace + fromString + " , " + toString + toBrace;
	}

	/**
	 * compare the ranges
	 */
	@Override
	public int compareTo(Object compareObj)
	{
		// Orders by start point first, then by end point, so a sorted set of ranges runs by where
		// each range begins.
		int fromPointCompareResult = fromPointCompare(compareObj);
		if (fromPointCompareResult != 0)
		{
			return fromPointCompareResult;
		}
		else
		{
			return toPointCompare(compareObj);
		}
	}
	
	/**
	 * compare the from point of the ranges
	 * 
	 * @param compareObj
	 * @return
	 */
	private int fromPointCompare(Object compareObj)
	{
		IntegerRange compareRange = (IntegerRange)compareObj;
		
		if (_fromValue == compareRange._fromValue + 1 && _fromInclusive && !compareRange._fromInclusive) // [2,y) and (1,y) start at the same integer
		{
			return 0;
		}
		else if (_fromValue == compareRange._fromValue - 1 && !_fromInclusive && compareRange._fromInclusive) // (1,y) and [2,y) start at the same integer
		{
			return 0;
		}
		
		
		// At an equal value an inclusive start admits one more integer, so [2 sorts before (2.
		if (_fromValue.equals(compareRange._fromValue) &&
				_fromInclusive == compareRange._fromInclusive)
		{
			return 0;
		}
		else if (_fromValue.equals(compareRange._fromValue) &&
				_fromInclusive)
		{
			return -1;
		}
		else if (_fromValue.equals(compareRange._fromValue) &&
				!_fromInclusive)
		{
			return 1;
		}
		
		return _fromValue.compareTo(compareRange._fromValue);
	}
	
	private int toPointCompare(Object compareObj)
	{
		IntegerRange compareRange = (IntegerRange)compareObj;
		
		if (_toValue == compareRange._toValue + 1 && !_toInclusive && compareRange._toInclusive) // (x,2) and (x,1] end at the same integer
		{
			return 0;
		}
		else if (_toValue == compareRange._toValue - 1 && _toInclusive && !compareRange._toInclusive) // (x,1] and (x,2) end at the same integer
		{
			return 0;
		}
		
		// Mirror of the start rule: at an equal value an inclusive end reaches one integer
		// further, so ...] sorts after ...).
		if (_toValue.equals(compareRange._toValue) &&
				_toInclusive == compareRange._toInclusive)
		{
			return 0;
		}
		else if (_toValue.equals(compareRange._toValue) &&
				_toInclusive)
		{
			return 1;
		}
		else if (_toValue.equals(compareRange._toValue) &&
				!_toInclusive)
		{
			return -1;
		}
		
		return _toValue.compareTo(compareRange._toValue);
	}
	
	/**
	 * <pre>
	 * Return the intersection of the two ranges
	 * (2,3]intersect[3, 5]=[3,3]
	 * </pre>
	 */
	public IntegerRange intersect(IntegerRange addRange)
	{
		// Returns null when the ranges share no integer.
		IntegerRange resultRange = intersect0(addRange);
		if (resultRange == null)
		{
			return null;
		}
		// When both ends are not included and differ by 1, no integer lies in between.
		// e.g.  (3,4)
		if (resultRange._fromValue == resultRange._toValue-1 && !resultRange._fromInclusive && !resultRange._toInclusive)
		{
			return null;
		}
		return resultRange;
	}
	
	/**
	 * Cases are split by where addFrom falls against this range: before it, on its start, inside
	 * it, on its end, or past it. The result is long if either input is, so the wider limits apply
	 * to it.
	 */
	private IntegerRange intersect0(IntegerRange addRange)
	{
		long thisFrom = _fromValue.longValue();
		long thisTo = _toValue.longValue();
		boolean thisFromInclusive = _fromInclusive;
		boolean thisToInclusive = _toInclusive;
		
		long addFrom = addRange._fromValue.longValue();
		long addTo = addRange._toValue.longValue();
		boolean addFromInclusive = addRange._fromInclusive;
		boolean addToInclusive = addRange._toInclusive;
		
		final boolean isLong = _isLong || addRange._isLong;
		
		// add from is less than this from
		if (addFrom < thisFrom)
		{
			// no intersect
			if (addTo < thisFrom)
			{
				return null;
			}
			// the ranges touch at one point
			else if (addTo == thisFrom)
			{
				// Touching at one value leaves only [v,v], and only when both sides include v,
				// e.g. [1,3] and [3,5] give [3,3].
				if (thisFromInclusive && addToInclusive)
				{
					return new IntegerRange(addTo, true, addTo, true, isLong);
				}
				else
				{
					return null;
				}
			}
			// add to is inside this range
			else if (addTo < thisTo)
			{
				return new IntegerRange(thisFrom, thisFromInclusive, addTo, addToInclusive, isLong);
			}
			// both ranges end at the same point
			else if (addTo == thisTo)
			{
				if (addToInclusive && thisToInclusive)
				{
					return new IntegerRange(thisFrom, thisFromInclusive, thisTo, true, isLong);
				}
				else
				{
					return new IntegerRange(thisFrom, thisFromInclusive, thisTo, false, isLong);
				}
			}
			// add range covers this range
			else
			{
				return new IntegerRange(thisFrom, thisFromInclusive, thisTo, thisToInclusive, isLong);
			}
		}
		// add from is equal to this from
		else if (addFrom == thisFrom)
		{
			// A shared start stays inclusive only if both ranges include it, e.g. [2,5] and (2,7]
			// give a result starting at (2.
			final boolean resultFromInclusive = thisFromInclusive && addFromInclusive;
			if (!resultFromInclusive)
			{
				// a single point with an excluded from is empty
				if (thisFrom == thisTo)
				{
					return null;
				}
			}
			if (addTo < thisTo)
			{
				return new IntegerRange(thisFrom, resultFromInclusive, addTo, addToInclusive, isLong);
			}
			else if (addTo == thisTo)
			{
				final boolean resultToInclusive = thisToInclusive && addToInclusive;
				return new IntegerRange(thisFrom, resultFromInclusive, thisTo, resultToInclusive, isLong);
			}
			else
			{
				return new IntegerRange(thisFrom, resultFromInclusive, thisTo, thisToInclusive, isLong);
			}
		}
		// add from is inside this range
		else if (addFrom > thisFrom && addFrom < thisTo)
		{
			if (addTo < thisTo)
			{
				return new IntegerRange(addFrom, addFromInclusive, addTo, addToInclusive, isLong);
			}
			else if (addTo == thisTo)
			{
				if (thisToInclusive && addToInclusive)
				{
					return new IntegerRange(addFrom, addFromInclusive, addTo, true, isLong);
				}
				else
				{
					return new IntegerRange(addFrom, addFromInclusive, addTo, false, isLong);
				}
			}
			else
			{
				return new IntegerRange(addFrom, addFromInclusive, thisTo, thisToInclusive, isLong);
			}
		}
		// add from is equal to this to
		else if (addFrom == thisTo)
		{
			if (addFromInclusive && thisToInclusive)
			{
				return new IntegerRange(addFrom, true, addFrom, true, isLong);
			}
			else
			{
				return null;
			}
		}
		// no intersect
		else
		{
			return null;
		}
	}

	/**
	 * Joins two ranges into one and returns null when the union would not be one contiguous span.
	 * For example, [1,3] and [4,7] give [1,7], while [1,3] and [5,7] give null.
	 */
	public IntegerRange union(IntegerRange addRange)
	{
		long thisFrom = _fromValue.longValue();
		long thisTo = _toValue.longValue();
		boolean thisFromInclusive = _fromInclusive;
		boolean thisToInclusive = _toInclusive;
		
		long addFrom = addRange._fromValue.longValue();
		long addTo = addRange._toValue.longValue();
		boolean addFromInclusive = addRange._fromInclusive;
		boolean addToInclusive = addRange._toInclusive;
		
		final boolean isLong = _isLong || addRange._isLong;
		
		// add from is less than this from
		if (addFrom < thisFrom)
		{
			// a gap lies between the ranges, they can't be joined into one range
			if (addTo < thisFrom-1)
			{
				return null;
			}
			// adjacent integers, joined only if both ends are inclusive
			else if (addTo == thisFrom-1)
			{
				if (addToInclusive && thisFromInclusive)
				{
					return new IntegerRange(addFrom, addFromInclusive, thisTo, thisToInclusive, isLong);
				}
				else
				{
					return null;
				}
			}
			else if (addTo == thisFrom)
			{
				// At a shared endpoint one inclusive side covers the value. [1,3) and (3,5] both
				// leave 3 out and so give null.
				if (addToInclusive || thisFromInclusive)
				{
					return new IntegerRange(addFrom, addFromInclusive, thisTo, thisToInclusive, isLong);
				}
				else
				{
					return null;
				}
			}
			else if (addTo <= thisTo)
			{
				return new IntegerRange(addFrom, addFromInclusive, thisTo, thisToInclusive || (addTo == thisTo && addToInclusive), isLong);
			}
			else
			{
				return new IntegerRange(addFrom, addFromInclusive, addTo, addToInclusive, isLong);
			}
		}
		else if (addFrom == thisFrom)
		{
			// make from inclusive
			boolean resultInclusive = thisFromInclusive || addFromInclusive;
			
			if (addTo < thisTo)
			{
				return new IntegerRange(thisFrom, resultInclusive, thisTo, thisToInclusive, isLong);
			}
			else if (addTo == thisTo)
			{	
				if (thisToInclusive || addToInclusive )
				{
					return new IntegerRange(thisFrom, resultInclusive, thisTo, true, isLong);
				}
				else
				{
					return new IntegerRange(thisFrom, resultInclusive, thisTo, false, isLong);
				}
			}
			else
			{
				return new IntegerRange(addFrom, resultInclusive, addTo, addToInclusive, isLong);
			}
		}
		else if (addFrom > thisFrom && addFrom < thisTo)
		{
			if (addTo < thisTo)
			{
				return new IntegerRange(thisFrom, thisFromInclusive, thisTo, thisToInclusive, isLong);
			}
			else if (addTo == thisTo)
			{
				if (thisToInclusive || addToInclusive)
				{
					return new IntegerRange(thisFrom, thisFromInclusive, thisTo, true, isLong);
				}
				else
				{
					return new IntegerRange(thisFrom, thisFromInclusive, thisTo, false, isLong);
				}
			}
			else
			{
				return new IntegerRange(thisFrom, thisFromInclusive, addTo, addToInclusive, isLong);
			}
		}
		else if (addFrom == thisTo)
		{
			if (!thisToInclusive && !addFromInclusive)
			{
				return null;
			}
			else
			{
				return new IntegerRange(thisFrom, thisFromInclusive, addTo, addToInclusive, isLong);
			}
		}
		// adjacent integers, e.g. [2,5] and [6,8]
		else if (addFrom-1 == thisTo)
		{
			if (addFromInclusive && thisToInclusive)
			{
				return new IntegerRange(thisFrom, thisFromInclusive, addTo, addToInclusive, isLong);
			}
			return null;
		}
		// addFrom lies more than one past thisTo, so a gap separates the ranges.
		return null;
	}

	/**
	 * get the from value
	 * @return from value
	 */
	public Long getFromValue()
	{
		return _fromValue;
	}

	/**
	 * get the to value
	 * @return to value
	 */
	public Long getToValue()
	{
		return _toValue;
	}
	
	/**
	 * is the from point inclusive
	 * @return true if from point is inclusive
	 */
	public boolean isFromInclusive()
	{
		return _fromInclusive;
	}
	
	/**
	 * is the to point inclusive
	 * @return true if to point is inclusive
	 */
	public boolean isToInclusive()
	{
		return _toInclusive;
	}

	/**
	 * set from value
	 * @param fromValue from value
	 */
	public void setFromValue(Long fromValue)
	{
		// Changing a bound changes compareTo, so a range held in a sorted set must be removed
		// before the change and added back after it. A null value makes later comparisons throw on
		// unboxing.
		_fromValue = fromValue;
	}

	/**
	 * set to value
	 * @param toValue to value
	 */
	public void setToValue(Long toValue)
	{
		_toValue = toValue;
	}
	
	/**
	 * set from inclusion value, true if inclusive
	 * false if exclusive
	 * @param fromInclusive
	 */
	public void setFromInclusive(boolean fromInclusive)
	{
		_fromInclusive = fromInclusive;
	}

	/**
	 * set to inclusion value, true if inclusive
	 * false if exclusive
	 * @param toInclusive
	 */
	public void setToInclusive(boolean toInclusive)
	{
		_toInclusive = toInclusive;
	}
	
	/**
	 * if the range is always true, which means
	 * (-inf, +inf) all need to be covered
	 * @return true if this is always true
	 */
	public boolean isAlwaysTrue()
	{
		// An exclusive from below the minimum is possible only for an int range, e.g.
		// (Integer.MIN_VALUE - 1, ...). A long range cannot go below Long.MIN_VALUE.
		boolean fromTrue = false;
		if (_fromInclusive)
		{
			fromTrue = _fromValue.longValue() <= getMinValue();
		}
		else
		{
			fromTrue = _fromValue.longValue() < getMinValue();
		}
		
		boolean toTrue = false;
		if (_toInclusive)
		{
			toTrue = _toValue.longValue() >= getMaxValue();
		}
		else
		{
			toTrue = _toValue.longValue() > getMaxValue();
		}
		
		if (toTrue && fromTrue)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * if the range is always false
	 * @return true if this range is always false
	 */
	public boolean isAlwaysFalse()
	{
		// [,]
		if (_fromInclusive && _toInclusive)
		{
			// A range closed at both ends is never reported empty here, whatever its bounds.
			return false;
		}
		// [,)
		// (,]
		else if ((_fromInclusive && !_toInclusive) || (!_fromInclusive && _toInclusive))
		{
			// Half-open ranges are empty when from >= to, e.g. [3,3) or (3,3].
			if (_fromValue.longValue() >= _toValue.longValue())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		// (,)
		else
		{
			// Checked before from + 1 below, which would wrap past Long.MAX_VALUE.
			if (_fromValue.longValue() == getMaxValue())
			{
				return true;
			}
			
			// An open range needs at least one integer strictly between its bounds, and (3,4) has
			// none.
			if (_fromValue + 1 >= _toValue)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
