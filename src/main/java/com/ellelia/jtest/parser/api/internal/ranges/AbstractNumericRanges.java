/*
 * Base for numeric range sets: it answers the kind checks as numeric, never boolean or null, and
 * subclasses supply the upper bound through getToValue.
 */
package com.ellelia.jtest.parser.api.internal.ranges;

import com.ellelia.jtest.parser.api.AbstractRanges;

/**
 * 
 * 数字范围结构class
 *         
 */
public abstract class AbstractNumericRanges extends AbstractRanges {

	@Override
	public boolean isBooleanRanges() {
	    return false;
	}

	@Override
	public boolean isNumericRanges() {
	    return true;
	}

	@Override
	public boolean isNullRanges() {
          return false;
	}

	public abstract Number getToValue();
}
