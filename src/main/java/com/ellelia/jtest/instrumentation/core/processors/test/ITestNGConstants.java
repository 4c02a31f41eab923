/*
 * TestNG annotation descriptors in ASM's L...; form, with an unmodifiable set holding all four for
 * membership checks.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants for TestNG test class instrumentation.
 *
 */
public interface ITestNGConstants {
	
	String ORG_TESTNG_ANNOTATIONS_TEST = "Lorg/testng/annotations/Test;";
	
	String ORG_TESTNG_ANNOTATIONS_BEFOREMETHOD = "Lorg/testng/annotations/BeforeMethod;";
	
	String ORG_TESTNG_ANNOTATIONS_BEFORECLASS = "Lorg/testng/annotations/BeforeClass;";
	
	String ORG_TESTNG_ANNOTATIONS_AFTERCLASS = "Lorg/testng/annotations/AfterClass;";
	
	/**
	 * A constant added above is only in the set if it is also listed here; the set cannot be
	 * changed at run time.
	 */
	Set<String> TEST_NG_ANNOTATIONS = Collections.unmodifiableSet(
			new HashSet<String>(
					Arrays.asList(
							ORG_TESTNG_ANNOTATIONS_AFTERCLASS,
							ORG_TESTNG_ANNOTATIONS_BEFORECLASS,
							ORG_TESTNG_ANNOTATIONS_BEFOREMETHOD,
							ORG_TESTNG_ANNOTATIONS_TEST))
			);
}
