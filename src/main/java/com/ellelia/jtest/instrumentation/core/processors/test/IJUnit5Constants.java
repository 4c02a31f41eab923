/*
 * JUnit 5 annotation descriptors in the L...; form found in ASM's AnnotationNode.desc, grouped two
 * ways for matching.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public interface  IJUnit5Constants
{
	String TEST_FACTORY = "Lorg/junit/jupiter/api/TestFactory;";

	String TEST_TEMPLATE = "Lorg/junit/jupiter/api/TestTemplate;";

	String TEST_PARAMETERIZED = "Lorg/junit/jupiter/params/ParameterizedTest;";

	String TEST_REPEATED = "Lorg/junit/jupiter/api/RepeatedTest;";

	String BEFORE_ALL = "Lorg/junit/jupiter/api/BeforeAll;";

	String BEFORE_EACH = "Lorg/junit/jupiter/api/BeforeEach;";

	String AFTER_ALL = "Lorg/junit/jupiter/api/AfterAll;";

	String AFTER_EACH = "Lorg/junit/jupiter/api/AfterEach;";

	String TEST = "Lorg/junit/jupiter/api/Test;";



	/**
	 * Holds all nine descriptors, lifecycle ones included, in an unmodifiable set. The array below
	 * holds only the five that mark a method as a test, in a form that suits the String[] overload
	 * of isAnnotationPresent.
	 */
	Set<String> JUNIT5_ANNOTATIONS = Collections.unmodifiableSet(
			new HashSet<>(Arrays.asList(
					IJUnit5Constants.TEST_FACTORY,
					IJUnit5Constants.BEFORE_ALL,
					IJUnit5Constants.BEFORE_EACH,
					IJUnit5Constants.AFTER_ALL,
					IJUnit5Constants.AFTER_EACH,
					IJUnit5Constants.TEST,
					IJUnit5Constants.TEST_TEMPLATE,
					IJUnit5Constants.TEST_PARAMETERIZED,
					IJUnit5Constants.TEST_REPEATED
			))
	);

	/**
	 * Each one of these annotations identifies a test method.
	 */
	String[] JUNIT5_TEST_METHODS = new String[] {
			TEST,
			TEST_FACTORY,
			TEST_TEMPLATE,
			TEST_PARAMETERIZED,
			TEST_REPEATED,
	};

}
