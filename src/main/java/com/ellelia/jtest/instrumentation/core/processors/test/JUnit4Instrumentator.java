/*
 * Instrumentator for JUnit 4 tests that recognizes methods by annotation and delegates the rewrite
 * to TestInstrumentatorHelper. Which recognizer it uses is fixed for each instance at
 * construction, from NewInstrumentatorUtil's switch.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;
import com.ellelia.jtest.instrumentation.core.util.NewInstrumentatorUtil;

import org.objectweb.asm.tree.MethodNode;

class JUnit4Instrumentator implements ITestInstrumentator
{
	private final IMethodRecognizer _methodRecognizer;
	{ 
		// Runs in every constructor before its body. Because the field is final, each branch must
		// assign it exactly once, and a later change of the flag does not affect instances already
		// built.
		if(NewInstrumentatorUtil.isNewInstrumentatorEnabled()) 
		{
			_methodRecognizer = new RecognizerForRunnerListener();
		}
		else
		{
			_methodRecognizer = new JUnit4MethodRecognizer();
		}
	}
	
	@Override
	public TestFramework getFramework()
	{
		return TestFramework.JUNIT4;
	}
	
	@Override
	public IMethodRecognizer getMethodRecognizer()
	{
		return _methodRecognizer;
	}
	
	@Override
	public byte[] instrument(byte[] bytecode, String sClassFQName, ICollectedInfo classInfo)
	{
		return TestInstrumentatorHelper.instrument(bytecode, _methodRecognizer, sClassFQName, classInfo);
	}
	
	static class RecognizerForRunnerListener extends AbstractMethodRecognizer
	{
		@Override
		public boolean isAfterClassMethod(final MethodNode methodNode)
		{	
			return isAnnotationPresent(methodNode, IJUnit4Constants.ORG_JUNIT_AFTER_CLASS_ANNOTATION);
		}

		@Override
		public boolean isBeforeClassMethod(final MethodNode methodNode)
		{	
			return isAnnotationPresent(methodNode, IJUnit4Constants.ORG_JUNIT_BEFORE_CLASS_ANNOTATION);
		}

		@Override
		public boolean isTestMethod(final MethodNode methodNode)
		{	
			return isAnnotationPresent(methodNode, IJUnit4Constants.ORG_JUNIT_TEST_ANNOTATION);
		}

		@Override
		public boolean isTestMethodInstrEnabled()
		{
			return false;
		}
	}
	
	/**
	 * Recognizes all four JUnit 4 method annotations and enables test method instrumentation.
	 */
	static class JUnit4MethodRecognizer extends AbstractMethodRecognizer
	{
		@Override
		public boolean isAfterClassMethod(final MethodNode methodNode)
		{	
			return isAnnotationPresent(methodNode, IJUnit4Constants.ORG_JUNIT_AFTER_CLASS_ANNOTATION);
		}

		@Override
		public boolean isBeforeClassMethod(final MethodNode methodNode)
		{	
			return isAnnotationPresent(methodNode, IJUnit4Constants.ORG_JUNIT_BEFORE_CLASS_ANNOTATION);
		}

		@Override
		public boolean isBeforeMethod(final MethodNode methodNode)
		{	
			return isAnnotationPresent(methodNode, IJUnit4Constants.ORG_JUNIT_BEFORE_ANNOTATION);
		}

		@Override
		public boolean isTestMethod(final MethodNode methodNode)
		{	
			return isAnnotationPresent(methodNode, IJUnit4Constants.ORG_JUNIT_TEST_ANNOTATION);
		}

		@Override
		public boolean isTestMethodInstrEnabled()
		{
			return true;
		}
	}
}
