/*
 * Maps a TestFramework to a new instrumentator for it, falling back to one that does nothing for
 * UNRECOGNIZED.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;

public class TestInstrumentatorFactory
{
	/**
	 * Each call builds a new instance; a null framework makes the switch throw
	 * NullPointerException.
	 */
	public static ITestInstrumentator getTestInstrumentatorFor(TestFramework framework)
	{
		switch (framework)
		{
			case JUNIT3:
				return new JUnit3Instrumentator();
			case JUNIT4:
				return new JUnit4Instrumentator();
			case JUNIT5:
				return new JUnit5Instrumentator();
			case TEST_NG:
				return new TestNGInstrumentator();
			case UNRECOGNIZED:	
			default:
				return new EmptyInstrumentator();
		}
	}
	
	
	/**
	 * Returns null both for the recognizer and for the instrumented bytes, so callers must check
	 * for null before using either.
	 */
	static private class EmptyInstrumentator implements ITestInstrumentator
	{
		@Override
		public TestFramework getFramework() {
			return TestFramework.UNRECOGNIZED;
		}
	
		@Override
		public IMethodRecognizer getMethodRecognizer() {
			return null;
		}
	
		@Override
		public byte[] instrument(byte[] bytecode, String sClassFQName, ICollectedInfo classInfo) {
			return null;
		}

	}
}
