package com.ellelia.jtest.parser.api.utils;

import com.ellelia.jtest.parser.api.AbstractRanges;
import com.ellelia.jtest.parser.api.UnknownVariableRanges;
import com.ellelia.jtest.parser.api.internal.UnresolvedValue;
import com.ellelia.jtest.parser.api.internal.ranges.BooleanRanges;
import com.ellelia.jtest.parser.api.internal.ranges.DecimalRange;
import com.ellelia.jtest.parser.api.internal.ranges.DecimalRangeComparator;
import com.ellelia.jtest.parser.api.internal.ranges.DecimalRanges;
import com.ellelia.jtest.parser.api.internal.ranges.IntegerRange;
import com.ellelia.jtest.parser.api.internal.ranges.IntegerRangeComparator;
import com.ellelia.jtest.parser.api.internal.ranges.IntegerRanges;
import com.ellelia.jtest.parser.api.internal.ranges.NullRanges;
import com.ellelia.jtest.parser.api.java.IXExpression;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * An utility class provides methods of logical operations on ranges.
 * Basic usage:
 * negateRanges(ranges)			-- negate the ranges of a expression
 * intersectRanges(ranges1, ranges2) -- intersect ranges of two expressions
 * unionRanges(ranges1, ranges2)	   -- union ranges of two expression
 */
public final class RangesLogicalOperationUtil {

	private RangesLogicalOperationUtil() {
	}

	/**
	 * get negative ranges of original ranges.
	 * original ranges and the returned result form a whole constant set.
	 * @param originalRanges the original ranges.
	 * @return the negative result of original ranges.
	 */
	public static AbstractRanges negateRanges(AbstractRanges originalRanges) {
		// Returns null for a ranges kind none of the checks recognises.
		if (originalRanges.isBooleanRanges())
			return negateBooleanRanges((BooleanRanges) originalRanges);
		if (originalRanges.isIntegerRanges())
			return negateIntegerRanges((IntegerRanges) originalRanges);
		if (originalRanges.isDecimalRanges())
			return negateDecimalRanges((DecimalRanges) originalRanges);
		if (originalRanges.isNullRanges())
			return negateNullRanges((NullRanges) originalRanges);
		return null;
	}

	/**
	 * intersect input two ranges
	 * result range(s) will be the intersection of ranges.
	 * @param firstRanges the first range.
	 * @param secondRanges the second range.
	 * @return the intersection of two ranges.
	 */
	public static AbstractRanges intersectRanges(AbstractRanges firstRanges, AbstractRanges secondRanges) {
		// Only exactly the same class counts. A mismatch gives null, and so does a kind none of
		// the checks recognises.
		if (!firstRanges.getClass().equals(secondRanges.getClass()))
			return null;

		if (firstRanges.isBooleanRanges())
			return intersectBooleanRanges((BooleanRanges) firstRanges, (BooleanRanges) secondRanges);
		if (firstRanges.isIntegerRanges())
			return intersectIntegerRanges((IntegerRanges) firstRanges, (IntegerRanges) secondRanges);
		if (firstRanges.isDecimalRanges())
			return intersectDecimalRanges((DecimalRanges) firstRanges, (DecimalRanges) secondRanges);
		if (firstRanges.isNullRanges())
			return intersectNullRanges((NullRanges) firstRanges, (NullRanges) secondRanges);
		return null;
	}

	/**
	 * Intersect a unknown range(s) set and a constant range.
	 * @param unknownSet
	 * unknown range sets
	 * @param otherRange
	 * constant value
	 * @param var
	 * the condition of the unknown ranges
	 * @return intersection of input two range sets
	 */
	public static Set intersectRanges(Set unknownSet, AbstractRanges otherRange, IXExpression var) {
		Iterator iter = unknownSet.iterator();
		Set newRanges = new HashSet();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof UnresolvedValue) {
				newRanges.add(obj);
			} else {
				UnknownVariableRanges unknownRange = (UnknownVariableRanges) obj;
				// Variables are matched by their text, so two expressions that print the same are
				// treated as one variable. If no entry matches var, otherRange does not appear in
				// the result.
				if (!unknownRange.getUnknownVariable().toString().equals(var.toString())) {
					newRanges.add(unknownRange);
					continue;
				}
				newRanges.add(new UnknownVariableRanges(var, intersectRanges(unknownRange.getRanges(), otherRange)));
			}
		}
		return newRanges;
	}

	/**
	 * intersect the unknown range(s) of firstUnknown with secondUnknown.
	 * for the unknown range(s) of firstUnknown and secondUnknown with the same
	 * condition, the two will be intersected; for the unknown range with the
	 * condition existed only in one, it will be appeared as the result of the
	 * intersection(the other's value is taken as un-intersected, which we take
	 * as infinity for intersection).
	 * @param firstUnknown the first unknown range(s) set.
	 * @param secondUnknown the second unknown range(s) set.
	 * @return the intersection of input two unknown range(s) sets.
	 */
	public static Set intersectRanges(Set firstUnknown, Set secondUnknown) {
		// Indexes the second set by variable text; if two entries print the same, the later one
		// wins. Unresolved values pass straight through.
		Iterator iter = secondUnknown.iterator();
		Map varValues = new HashMap();
		Set newRanges = new HashSet();

		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof UnknownVariableRanges) {
				UnknownVariableRanges unknownRange = (UnknownVariableRanges) obj;
				String unknownVar = unknownRange.getUnknownVariable().toString();
				varValues.put(unknownVar, unknownRange);
			} else if (obj instanceof UnresolvedValue) {
				newRanges.add(obj);
			}
		}
		iter = firstUnknown.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof UnresolvedValue) {
				newRanges.add(obj);
			} else {
				UnknownVariableRanges unknownRange = (UnknownVariableRanges) obj;
				IXExpression var = unknownRange.getUnknownVariable();
				String unknownVar = var.toString();
				// Removing the match leaves in varValues only the variables the first set lacks;
				// they are added unchanged below.
				UnknownVariableRanges secondUnknownRange = (UnknownVariableRanges) varValues.remove(unknownVar);
				if (secondUnknownRange != null)
					newRanges.add(new UnknownVariableRanges(var, intersectRanges(unknownRange.getRanges(), secondUnknownRange.getRanges())));
				else
					newRanges.add(unknownRange);
			}
		}

		// Variables found only in the second set are unconstrained from the first side, so they
		// pass through as they are.
		iter = varValues.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			newRanges.add(entry.getValue());
		}

		return newRanges;
	}

	/**
	 * unionRanges unknown range(s) set with other range
	 * @param unknownSet
	 *                first unknown range(s) set
	 * @param otherRange
	 *                the second range
	 * @param var
	 *                the condition of the unknown
	 * @return unionned result
	 */
	public static Set unionRanges(Set unknownSet, AbstractRanges otherRange, IXExpression var) {
		Iterator iter = unknownSet.iterator();
		Set newRanges = new HashSet();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof UnresolvedValue) {
				newRanges.add(obj);
			} else {
				UnknownVariableRanges unknownRange = (UnknownVariableRanges) obj;
				// Matching is by text, as in the intersection. If no entry matches var, otherRange
				// is not added.
				if (!unknownRange.getUnknownVariable().toString().equals(var.toString())) {
					newRanges.add(unknownRange);
					continue;
				}
				newRanges.add(new UnknownVariableRanges(var, unionRanges(unknownRange.getRanges(), otherRange)));
			}
		}
		return newRanges;

	}

	/**
	 * unionRanges two unknown variable ranges.
	 * unioned ranges will be a set of range(s)
	 * for common variable, unioned range(s) will reflect the union of unknown variable ranges.
	 * for the unknown variable only existed in one unknown ranges, we take it together for further checking.
	 * @param firstUnknown the first unknonwn variable ranges.
	 * @param secondUnknown the second unknown variable ranges.
	 * @return the unioned range(s).
	 */
	public static Set unionRanges(Set firstUnknown, Set secondUnknown) {
		// Same indexing as in the intersection: the later entry wins for equal variable text.
		Iterator iter = secondUnknown.iterator();
		Map varValues = new HashMap();
		Set newRanges = new HashSet();

		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof UnresolvedValue) {
				newRanges.add(obj);
			} else {
				UnknownVariableRanges unknownRange = (UnknownVariableRanges) obj;
				String unknownVar = unknownRange.getUnknownVariable().toString();
				varValues.put(unknownVar, unknownRange);
			}
		}

		iter = firstUnknown.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof UnresolvedValue) {
				newRanges.add(obj);
			} else {
				UnknownVariableRanges unknownRange = (UnknownVariableRanges) obj;
				IXExpression var = unknownRange.getUnknownVariable();
				String unknownVar = var.toString();
				// Removing the match leaves only second-set variables that the first set lacks;
				// they are added below.
				UnknownVariableRanges secondUnknownRange = (UnknownVariableRanges) varValues.remove(unknownVar);
				if (secondUnknownRange != null)
					newRanges.add(new UnknownVariableRanges(var, unionRanges(unknownRange.getRanges(), secondUnknownRange.getRanges())));
				else
					newRanges.add(unknownRange);
			}
		}
		iter = varValues.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			newRanges.add(entry.getValue());
		}
		return newRanges;
	}

	/**
	 * Union input two ranges
	 * result range(s) will be the union of ranges.
	 * @param firstRanges the first range.
	 * @param secondRanges the second range.
	 * @return the union of two ranges.
	 */
	public static AbstractRanges unionRanges(AbstractRanges firstRanges, AbstractRanges secondRanges) {
		if (!firstRanges.getClass().equals(secondRanges.getClass()))
			return null;
		else if (firstRanges.isBooleanRanges())
			return unionBooleanRanges((BooleanRanges) firstRanges, (BooleanRanges) secondRanges);
		else if (firstRanges.isIntegerRanges())
			return unionIntegerRanges((IntegerRanges) firstRanges, (IntegerRanges) secondRanges);
		else if (firstRanges.isDecimalRanges())
			return unionDecimalRanges((DecimalRanges) firstRanges, (DecimalRanges) secondRanges);
		else if (firstRanges.isNullRanges())
			return unionNullRanges((NullRanges) firstRanges, (NullRanges) secondRanges);
		else
			return null;
	}

	private static AbstractRanges negateIntegerRanges(IntegerRanges originalRanges) {
		Set oldRangesSet = originalRanges._ranges;
		Set newRangesSet = new TreeSet(new IntegerRangeComparator());
		// The complement of an empty set is the full long range, whatever the width of the
		// variable.
		if (oldRangesSet.isEmpty())
			return new IntegerRanges(new IntegerRange(Long.MIN_VALUE, /*fromInclusive*/true, Long.MAX_VALUE, /*toInclusive*/true, /*isLong*/true));

		long newFrom = Long.MIN_VALUE;
		long newTo;
		boolean isFirst = true;
		boolean newFromInclusive = true;
		boolean newToInclusive;
		boolean isLong = true;
		Iterator oldSetIter = oldRangesSet.iterator();

		// Emits the gap before each range in iteration order. The gaps are only correct if the
		// ranges arrive ascending and do not overlap. For the int range [3,5], the result is
		// [Integer.MIN_VALUE,3) and (5,Integer.MAX_VALUE].
		while (true) {
			if (!oldSetIter.hasNext())
				break;

			IntegerRange nextRange = (IntegerRange) oldSetIter.next();
			newTo = nextRange.getFromValue();
			newToInclusive = !nextRange.isFromInclusive();
			isLong = nextRange.isLong();
			// Only the first range decides whether the lower bound is the int or the long minimum.
			// The upper bound below follows the flag of the last range.
			if (isFirst && !isLong)
				newFrom = Integer.MIN_VALUE;

			isFirst = false;

			// The gap between the previous end and this start shrinks to a single point. It exists
			// only when both of those ends were exclusive in the original: [1,3) and (3,5] leave
			// [3,3].
			if (newFrom == newTo) {
				// can be included
				if (newFromInclusive && newToInclusive)
					newRangesSet.add(new IntegerRange(newFrom, true, newTo, true, isLong));
			} else if (newFrom == newTo - 1) {
				// adjacent values: the gap is empty unless one of the ends is included
				if (newFromInclusive || newToInclusive)
					newRangesSet.add(new IntegerRange(newFrom, newFromInclusive, newTo, newToInclusive, isLong));
			} else {
				newRangesSet.add(new IntegerRange(newFrom, newFromInclusive, newTo, newToInclusive, isLong));
			}

			newFrom = nextRange.getToValue();
			newFromInclusive = !nextRange.isToInclusive();
		}

		long maxValue;
		if (isLong)
			maxValue = Long.MAX_VALUE;
		else
			maxValue = Integer.MAX_VALUE;

		// The tail is dropped only when the last range already ends at the maximum inclusive. If
		// it ends there exclusive, the single point [max,max] is left.
		if (newFrom != maxValue || newFromInclusive)
			newRangesSet.add(new IntegerRange(newFrom, newFromInclusive, maxValue, /*toinclusive*/true, isLong));

		IntegerRanges newRanges = new IntegerRanges();
		newRanges._ranges = newRangesSet;
		return newRanges;
	}

	private static AbstractRanges unionIntegerRanges(IntegerRanges firstRanges, IntegerRanges secondRanges) {
		// Returns the argument object itself, not a copy, so the result can share its _ranges set
		// with an input. When the second set is empty, firstRanges itself comes back.
		if (firstRanges._ranges.isEmpty())
			return secondRanges;

		Iterator iter = secondRanges._ranges.iterator();
		IntegerRanges resultRanges = firstRanges;
		while (iter.hasNext()) {
			resultRanges = (IntegerRanges) unionIntegerRange(resultRanges, (IntegerRange) iter.next());
		}
		return resultRanges;
	}

	/**
	 * Union integer ranges with a constant range
	 * @param firstRanges integer ranges
	 * @param newRange a constant range
	 * @return result range(s)
	 */
	private static AbstractRanges unionIntegerRange(IntegerRanges firstRanges, IntegerRange newRange) {
		Set newRanges = new TreeSet(new IntegerRangeComparator());
		Iterator iter = firstRanges._ranges.iterator();
		boolean newRangeMerged = false;
		IntegerRange intermediateRange = newRange;

		// Merges newRange into the existing ranges in order. Ranges before the first overlap are
		// copied as they are. Once a merge has happened, the first range that cannot join ends it,
		// and the rest are copied unchanged. This relies on the set being in ascending order.
		while (iter.hasNext()) {
			//at least one element in the set
			IntegerRange nextRange = (IntegerRange) iter.next();
			// union returns null when the two ranges cannot form one range.
			IntegerRange tempRange = intermediateRange.union(nextRange);
			if (tempRange == null && !newRangeMerged) {
				newRanges.add(nextRange);
				continue;
			} else if (tempRange == null && newRangeMerged) {
				//new ranges can't be in one range, then iterate the rest ranges and add them to result
				newRanges.add(intermediateRange);
				newRanges.add(nextRange);
				break;
			} else if (tempRange != null) {
				newRangeMerged = true;
				intermediateRange = tempRange;
				// The merged range absorbed the last element, so it must be stored here; the copy
				// loop below finds nothing left.
				if (!iter.hasNext()) {
					newRanges.add(tempRange);
					break;
				}
			}
		}

		while (iter.hasNext()) {
			newRanges.add(iter.next());
		}

		// newRange touched no existing range, so it enters the set on its own and the TreeSet
		// places it in order.
		if (!newRangeMerged) {
			//new ranges can't be in one range
			newRanges.add(newRange);
		}

		IntegerRanges resultRanges = new IntegerRanges();
		resultRanges._ranges = newRanges;
		return resultRanges;
	}

	/**
	 * Intersect input two integer ranges
	 * @param firstRanges one integer ranges
	 * @param secondRanges the other integer ranges
	 * @return the intersection of two ranges
	 */
	private static AbstractRanges intersectIntegerRanges(IntegerRanges firstRanges, IntegerRanges secondRanges) {
		// Each range of the second set is intersected with the whole first set, and the pieces are
		// unioned back together. An empty second set gives empty ranges.
		Set intermediateRanges = new HashSet();
		Iterator iter = secondRanges._ranges.iterator();
		while (iter.hasNext()) {
			intermediateRanges.add(intersectIntegerRange(firstRanges, (IntegerRange) iter.next()));
		}
		iter = intermediateRanges.iterator();
		IntegerRanges resultRanges = new IntegerRanges();
		while (iter.hasNext()) {
			resultRanges = (IntegerRanges) unionIntegerRanges(resultRanges, (IntegerRanges) iter.next());
		}
		return resultRanges;
	}

	/**
	 * Intersect integer ranges with a constant integer range
	 * @param firstRanges integer range
	 * @param newRange a constant range
	 * @return the intersection of two set
	 */
	private static AbstractRanges intersectIntegerRange(IntegerRanges firstRanges, IntegerRange newRange) {
		Iterator iter = firstRanges._ranges.iterator();
		IntegerRanges intermediateRanges = new IntegerRanges();
		while (iter.hasNext()) {
			IntegerRange currentrange = (IntegerRange) iter.next();
			IntegerRange intersectRange = currentrange.intersect(newRange);
			if (intersectRange != null)
				intermediateRanges = (IntegerRanges) unionIntegerRange(intermediateRanges, intersectRange);
		}
		return intermediateRanges;
	}

	private static AbstractRanges negateDecimalRanges(DecimalRanges originalRanges) {
		Set oldRangesSet = originalRanges._ranges;
		Set newRangesSet = new TreeSet(new DecimalRangeComparator());
		if (oldRangesSet.isEmpty())
			return new DecimalRanges(new DecimalRange(Double.NEGATIVE_INFINITY, /*fromInclusive*/true, Double.POSITIVE_INFINITY, /*toInclusive*/true, /*isDouble*/true));

		double newFrom = Double.NEGATIVE_INFINITY;
		double newTo;
		boolean newFromInclusive = true;
		boolean newToInclusive;
		boolean isDouble = true;
		Iterator oldSetIter = oldRangesSet.iterator();

		while (oldSetIter.hasNext()) {
			DecimalRange nextRange = (DecimalRange) oldSetIter.next();
			newTo = nextRange.getFromValue();
			newToInclusive = !nextRange.isFromInclusive();
			isDouble = nextRange.isDouble();

			// Reals are dense, so there is no adjacent-value case: two distinct ends always leave
			// a gap. A first range starting at negative infinity inclusive leaves no leading gap.
			if (Double.compare(newFrom, newTo) == 0) {
				// can be included
				if (newFromInclusive && newToInclusive)
					newRangesSet.add(new DecimalRange(newFrom, true, newTo, true, isDouble));
			}
			else {
				newRangesSet.add(new DecimalRange(newFrom, newFromInclusive, newTo, newToInclusive, isDouble));

			}

			newFrom = nextRange.getToValue();
			newFromInclusive = !nextRange.isToInclusive();
		}

		// Unlike the integer case, the tail is skipped whenever the last range ends at positive
		// infinity, whether or not that end was inclusive.
		if (newFrom != Double.POSITIVE_INFINITY)
			newRangesSet.add(new DecimalRange(newFrom, newFromInclusive, Double.POSITIVE_INFINITY, /*toinclusive*/true, isDouble));

		DecimalRanges newRanges = new DecimalRanges();
		newRanges._ranges = newRangesSet;
		return newRanges;
	}

	private static AbstractRanges unionDecimalRanges(DecimalRanges firstRanges, DecimalRanges secondRanges) {
		// As with integers, the result may be one of the input objects.
		if (firstRanges._ranges.isEmpty())
			return secondRanges;

		Iterator iter = secondRanges._ranges.iterator();
		DecimalRanges resultRanges = firstRanges;
		while (iter.hasNext()) {
			resultRanges = (DecimalRanges) unionDecimalRange(resultRanges, (DecimalRange) iter.next());
		}
		return resultRanges;
	}

	/**
	 * Union decimal ranges with a constant decimal range
	 * @param firstRanges decimal ranges
	 * @param newRange a constant decimal range
	 * @return the union of all
	 */
	private static AbstractRanges unionDecimalRange(DecimalRanges firstRanges, DecimalRange newRange) {
		Set newRanges = new TreeSet(new DecimalRangeComparator());
		Iterator iter = firstRanges._ranges.iterator();
		boolean newRangeMerged = false;
		DecimalRange intermediateRange = newRange;

		// Same merge walk as for integer ranges: it stops at the first range that cannot join an
		// already merged range.
		while (iter.hasNext()) {
			//at least one element in the set
			DecimalRange nextRange = (DecimalRange) iter.next();
			DecimalRange tempRange = intermediateRange.union(nextRange);
			if (tempRange == null && !newRangeMerged) {
				newRanges.add(nextRange);
				continue;
			} else if (tempRange == null && newRangeMerged) {
				//new ranges can't be in one range, then iterate the rest ranges and add them to result
				newRanges.add(intermediateRange);
				newRanges.add(nextRange);
				break;
			} else if (tempRange != null) {
				newRangeMerged = true;
				intermediateRange = tempRange;
				if (!iter.hasNext()) {
					newRanges.add(tempRange);
					break;
				}
			}
		}

		while (iter.hasNext()) {
			newRanges.add(iter.next());
		}

		if (!newRangeMerged) {
			//new ranges can't be in one range
			newRanges.add(newRange);
		}

		DecimalRanges resultRanges = new DecimalRanges();
		resultRanges._ranges = newRanges;
		return resultRanges;
	}

	/**
	 * Intersect input two decimal ranges
	 * @param firstRanges one decimal ranges
	 * @param secondRanges the other decimal ranges
	 * @return the intersection of two ranges
	 */
	private static AbstractRanges intersectDecimalRanges(DecimalRanges firstRanges, DecimalRanges secondRanges) {
		// Same scheme as for integers: intersect piecewise, then union the pieces.
		Set intermediateRanges = new HashSet();
		Iterator iter = secondRanges._ranges.iterator();
		while (iter.hasNext()) {
			intermediateRanges.add(intersectDecimalRange(firstRanges, (DecimalRange) iter.next()));
		}
		iter = intermediateRanges.iterator();
		DecimalRanges resultRanges = new DecimalRanges();
		while (iter.hasNext()) {
			resultRanges = (DecimalRanges) unionDecimalRanges(resultRanges, (DecimalRanges) iter.next());
		}
		return resultRanges;
	}

	/**
	 * Intersect decimal ranges with a constant decimal range
	 * @param firstRanges decimal range
	 * @param newRange a constant decimal range
	 * @return the intersection
	 */
	private static AbstractRanges intersectDecimalRange(DecimalRanges firstRanges, DecimalRange newRange) {
		Iterator iter = firstRanges._ranges.iterator();
		DecimalRanges intermediateRanges = new DecimalRanges();
		while (iter.hasNext()) {
			DecimalRange currenrange = (DecimalRange) iter.next();
			DecimalRange intersectRange = currenrange.intersect(newRange);
			if (intersectRange != null)
				intermediateRanges = (DecimalRanges) unionDecimalRange(intermediateRanges, intersectRange);
		}
		return intermediateRanges;
	}

	// range types: NOT_TRUE_NOR_FALSE is the empty range, TRUE_OR_FALSE covers every value, FALSE and
	// TRUE are the two single values
	private static AbstractRanges intersectBooleanRanges(BooleanRanges firstRanges, BooleanRanges secondRanges) {
		// An empty first gives an empty result. A first of TRUE_OR_FALSE covers both values and
		// falls through to the end.
		if (firstRanges._booleanRangeType == BooleanRanges.NOT_TRUE_NOR_FALSE)
			return new BooleanRanges(BooleanRanges.NOT_TRUE_NOR_FALSE);
		if (firstRanges._booleanRangeType == BooleanRanges.FALSE) {
			if (secondRanges._booleanRangeType == BooleanRanges.TRUE || secondRanges._booleanRangeType == BooleanRanges.NOT_TRUE_NOR_FALSE)
				return new BooleanRanges(BooleanRanges.NOT_TRUE_NOR_FALSE);
			return new BooleanRanges(BooleanRanges.FALSE);
		}
		if (firstRanges._booleanRangeType == BooleanRanges.TRUE) {
			if (secondRanges._booleanRangeType == BooleanRanges.FALSE || secondRanges._booleanRangeType == BooleanRanges.NOT_TRUE_NOR_FALSE)
				return new BooleanRanges(BooleanRanges.NOT_TRUE_NOR_FALSE);
			return new BooleanRanges(BooleanRanges.TRUE);
		}
		// The first is TRUE_OR_FALSE here, covering every value, so the intersection is whatever
		// the second holds.
		return new BooleanRanges(secondRanges._booleanRangeType);
	}

	private static AbstractRanges negateBooleanRanges(BooleanRanges originalRanges) {

		// Types other than the four constants fall out of the switch and return null.
		switch (originalRanges._booleanRangeType) {
			case BooleanRanges.FALSE :
				return new BooleanRanges(BooleanRanges.TRUE);
			case BooleanRanges.TRUE :
				return new BooleanRanges(BooleanRanges.FALSE);
			case BooleanRanges.NOT_TRUE_NOR_FALSE :
				return new BooleanRanges(BooleanRanges.TRUE_OR_FALSE);
			case BooleanRanges.TRUE_OR_FALSE :
				return new BooleanRanges(BooleanRanges.NOT_TRUE_NOR_FALSE);
		}
		return null;
	}

	private static AbstractRanges unionBooleanRanges(BooleanRanges firstRanges, BooleanRanges secondRanges) {
		// An empty first makes the union equal to the second. A first of TRUE_OR_FALSE falls
		// through to the end and always gives TRUE_OR_FALSE.
		if (firstRanges._booleanRangeType == BooleanRanges.NOT_TRUE_NOR_FALSE)
			return new BooleanRanges(secondRanges._booleanRangeType);
		if (firstRanges._booleanRangeType == BooleanRanges.FALSE) {
			if (secondRanges._booleanRangeType == BooleanRanges.TRUE || secondRanges._booleanRangeType == BooleanRanges.TRUE_OR_FALSE)
				return new BooleanRanges(BooleanRanges.TRUE_OR_FALSE);
			return new BooleanRanges(BooleanRanges.FALSE);
		}
		if (firstRanges._booleanRangeType == BooleanRanges.TRUE) {
			if (secondRanges._booleanRangeType == BooleanRanges.FALSE || secondRanges._booleanRangeType == BooleanRanges.TRUE_OR_FALSE)
				return new BooleanRanges(BooleanRanges.TRUE_OR_FALSE);
			return new BooleanRanges(BooleanRanges.TRUE);
		}
		return new BooleanRanges(BooleanRanges.TRUE_OR_FALSE);
	}

	// range types: NOT_NULL_NOR_NON_NULL is the empty range, NULL_OR_NON_NULL covers every value,
	// NULL and NON_NULL are the two single states
	private static AbstractRanges intersectNullRanges(NullRanges firstRanges, NullRanges secondRanges) {
		// Same table as the boolean ranges: NOT_NULL_NOR_NON_NULL is empty and NULL_OR_NON_NULL
		// covers both states.
		if (firstRanges._nullRangeType == NullRanges.NOT_NULL_NOR_NON_NULL)
			return new NullRanges(NullRanges.NOT_NULL_NOR_NON_NULL);
		if (firstRanges._nullRangeType == NullRanges.NON_NULL) {
			if (secondRanges._nullRangeType == NullRanges.NULL || secondRanges._nullRangeType == NullRanges.NOT_NULL_NOR_NON_NULL)
				return new NullRanges(NullRanges.NOT_NULL_NOR_NON_NULL);
			return new NullRanges(NullRanges.NON_NULL);
		}
		if (firstRanges._nullRangeType == NullRanges.NULL) {
			if (secondRanges._nullRangeType == NullRanges.NON_NULL || secondRanges._nullRangeType == NullRanges.NOT_NULL_NOR_NON_NULL)
				return new NullRanges(NullRanges.NOT_NULL_NOR_NON_NULL);
			return new NullRanges(NullRanges.NULL);
		}
		// The first is NULL_OR_NON_NULL here, so the intersection is whatever the second holds.
		return new NullRanges(secondRanges._nullRangeType);
	}

	private static AbstractRanges negateNullRanges(NullRanges originalRanges) {

		// Types other than the four constants fall out of the switch and return null.
		switch (originalRanges._nullRangeType) {
			case NullRanges.NON_NULL :
				return new NullRanges(NullRanges.NULL);
			case NullRanges.NULL :
				return new NullRanges(NullRanges.NON_NULL);
			case NullRanges.NOT_NULL_NOR_NON_NULL :
				return new NullRanges(NullRanges.NULL_OR_NON_NULL);
			case NullRanges.NULL_OR_NON_NULL :
				return new NullRanges(NullRanges.NOT_NULL_NOR_NON_NULL);
		}
		return null;
	}

	private static AbstractRanges unionNullRanges(NullRanges firstRanges, NullRanges secondRanges) {
		// An empty first makes the union equal to the second. A first of NULL_OR_NON_NULL
		// falls through to the end and always gives NULL_OR_NON_NULL.
		if (firstRanges._nullRangeType == NullRanges.NOT_NULL_NOR_NON_NULL)
			return new NullRanges(secondRanges._nullRangeType);
		if (firstRanges._nullRangeType == NullRanges.NON_NULL) {
			if (secondRanges._nullRangeType == NullRanges.NULL || secondRanges._nullRangeType == NullRanges.NULL_OR_NON_NULL)
				return new NullRanges(NullRanges.NULL_OR_NON_NULL);
			return new NullRanges(NullRanges.NON_NULL);
		}
		if (firstRanges._nullRangeType == NullRanges.NULL) {
			if (secondRanges._nullRangeType == NullRanges.NON_NULL || secondRanges._nullRangeType == NullRanges.NULL_OR_NON_NULL)
				return new NullRanges(NullRanges.NULL_OR_NON_NULL);
			return new NullRanges(NullRanges.NULL);
		}
		return new NullRanges(NullRanges.NULL_OR_NON_NULL);
	}
}
