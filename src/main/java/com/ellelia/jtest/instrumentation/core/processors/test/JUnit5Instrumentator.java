/*
 * Supplies JUnit 5 support for test instrumentation by pairing the JUnIT5 framework tag with an
 * annotation-based method recognizer, and hands bytecode rewriting to the shared helper along with
 * that same recognizer.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;

import org.objectweb.asm.tree.MethodNode;

class JUnit5Instrumentator implements ITestInstrumentator
{

	/**
	 * One recognizer per instrumentator, returned by getMethodRecognizer and passed to the helper,
	 * so both classify methods identically.
	 */
	private final IMethodRecognizer _methodRecognizer = new JUnit5MethodRecognizer();


	@Override
	public TestFramework getFramework()
	{
		return TestFramework.JUNIT5;
	}

	@Override
	public IMethodRecognizer getMethodRecognizer()
	{
		return _methodRecognizer;
	}


	@Override
	public byte[] instrument(final byte[] bytecode, final String sClassFQName, final ICollectedInfo classInfo)
	{
		return TestInstrumentatorHelper.instrument(bytecode, _methodRecognizer, sClassFQName, classInfo);
	}


	/**
	 * Classifies methods only by checking their annotations against the JUnit 5 constants.
	 */
	static class JUnit5MethodRecognizer extends AbstractMethodRecognizer
	{
		@Override
		public boolean isAfterClassMethod(final MethodNode methodNode)
		{
			// The JUnit 5 after-all annotation fills the after-class role.
			return isAnnotationPresent(methodNode, IJUnit5Constants.AFTER_ALL);
		}


		@Override
		public boolean isBeforeClassMethod(final MethodNode methodNode)
		{
			return isAnnotationPresent(methodNode, IJUnit5Constants.BEFORE_ALL);
		}


		@Override
		public boolean isTestMethod(final MethodNode methodNode)
		{
			// Any one of the five test annotations in JUNIT5_TEST_METHODS marks a test method.
			return isAnnotationPresent(methodNode, IJUnit5Constants.JUNIT5_TEST_METHODS);
		}


		@Override
		public boolean isTestMethodInstrEnabled()
		{
			// Always false, so this recognizer reports test-method instrumentation as disabled for
			// JUnit 5.
			return false;
		}
	}
}
