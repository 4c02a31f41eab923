/*
 * Models which null states a reference value can take, held as one int code in _nullRangeType:
 * NOT_NULL_NOR_NON_NULL (no value can be resolved), NULL, NON_NULL or NULL_OR_NON_NULL. Equality,
 * toString and the always-true and always-false tests all read only that code, and the type-query
 * methods report this as a null range and nothing else.
 */
package com.ellelia.jtest.parser.api.internal.ranges;

import com.ellelia.jtest.parser.api.AbstractRanges;

import java.util.Objects;

public class NullRanges extends AbstractRanges
{
	public static final int NOT_NULL_NOR_NON_NULL = -1;
	public static final int NULL             = 0;
	public static final int NON_NULL         = 1;
	public static final int NULL_OR_NON_NULL = 2;
	
	/**
	 * Public and mutable; the int constructor accepts any value, and a code outside the four
	 * constants prints as "unknown type" and is neither always true nor always false.
	 */
	public int _nullRangeType;
	
	public NullRanges()
	{
		_nullRangeType = NOT_NULL_NOR_NON_NULL;
	}
	
	public NullRanges(int type)
	{
		_nullRangeType = type;
	}
	
	/**
	 * Maps true to NULL and false to NON_NULL, so this form never yields the combined or the
	 * unresolved code.
	 */
	public NullRanges(boolean isNull)
	{
		if (isNull)
		{
			_nullRangeType = NULL;
		}
		else
		{
			_nullRangeType = NON_NULL;
		}
	}
	
	@Override
	public boolean equals(Object compareObj)
	{
		if (!(compareObj instanceof NullRanges))
		{
			return false;
		}
		NullRanges inObj = (NullRanges)compareObj;
		if (inObj._nullRangeType == _nullRangeType)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(_ranges, _nullRangeType, NullRanges.class);
	}

	@Override
	public String toString()
	{
		switch (_nullRangeType)
		{
			case NOT_NULL_NOR_NON_NULL:
			{
				return "Not null nor non-null (value cannot be resolved)";
			}
			case NULL:
			{
				return "Can only be null";
			}
			case NON_NULL:
			{
				return "Can only be non-null";
			}
			case NULL_OR_NON_NULL:
			{
				return "Can be null or non-null";
			}
			default:
				return "unknown type";
		}
	}

	@Override
	public boolean isAlwaysTrue()
	{
		if (_nullRangeType == NULL_OR_NON_NULL)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isAlwaysFalse()
	{
		// NOT_NULL_NOR_NON_NULL, the no-argument default, admits no value, so it is the one
		// always-false code.
		if (_nullRangeType == NOT_NULL_NOR_NON_NULL)
		{
			return true;
		}
		return false;
	}
	
	public int getNullType()
	{
		return _nullRangeType;
	}

	@Override
	public boolean isBooleanRanges()
	{
		return false;
	}
	
	@Override
	public boolean isNumericRanges()
	{
		return false;
	}
	
	@Override
	public boolean isDecimalRanges()
	{
		return false;
	}

	@Override
	public boolean isIntegerRanges()
	{
		return false;
	}

	@Override
	public boolean isNullRanges()
	{
		return true;
	}
}
