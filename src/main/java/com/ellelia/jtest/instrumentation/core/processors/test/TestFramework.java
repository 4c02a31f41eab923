package com.ellelia.jtest.instrumentation.core.processors.test;

/**
* Test frameworks recognized by instrumentator.
*  
*/
public enum TestFramework 
{
	JUNIT5,
	JUNIT4,
	JUNIT3,
	TEST_NG,
	/**
	 * Selects the factory's fallback instrumentator, which returns null results.
	 */
	UNRECOGNIZED
}
