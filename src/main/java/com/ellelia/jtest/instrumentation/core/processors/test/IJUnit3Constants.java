/*
 * Names that JUnit 3 tests are identified by: the TestCase superclass in internal slash form, plus
 * plain method names.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

/**
 * Constants for JUnit3 test class instrumentation.
 *
 */
public interface IJUnit3Constants 
{
	String TEST_CASE_CLASS_NAME = "junit/framework/TestCase";
	
	/**
	 * Matched with startsWith, so any method name beginning with these letters counts.
	 */
	String TEST_METHOD_PREFIX = "test";

	String SET_UP_METHOD_NAME = "setUp";

	String TEAR_DOWN_METHOD_NAME = "tearDown";
}
