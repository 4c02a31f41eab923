package com.ellelia.jtest.common.basic.unittests;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Kinds of the test events that the test listener writes, one JSON object per event.
 */
public enum TestEventKind {
	START_TEST_PLAN,
	FINISH_TEST_PLAN,
	START_TEST,
	FINISH_TEST,
	FAILURE_TEST,
	SKIPPED_TEST,
	ASSUMPTION_FAILURE_TEST,
	DYNAMIC_TEST_REGISTERED,
	CLASS_SOURCE_START,
	CLASS_SOURCE_FINISH,
	CLASS_SOURCE_FAILURE,
	FEATURE,
	START_TEST_CASE,
	FINISH_TEST_CASE,
	FAILURE_TEST_CASE,
	LOCATION;

	private static final Set<TestEventKind> _OTHER_KINDS = Collections.unmodifiableSet(EnumSet.of(LOCATION));

	/**
	 * Kinds of child events that describe their parent (its location) and name no test themselves.
	 */
	public static Set<TestEventKind> otherKinds()
	{
		return _OTHER_KINDS;
	}
}
