/*
 * Instrumentator for JUnit 3 tests. It recognizes methods by name instead of by annotation and
 * hands the rewriting to TestInstrumentatorHelper together with its recognizer.
 */
package com.ellelia.jtest.instrumentation.core.processors.test;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;

import org.objectweb.asm.tree.MethodNode;

class JUnit3Instrumentator implements ITestInstrumentator
{
	private final IMethodRecognizer _recognizer = new JUnit3MethodRecognizer();

	@Override
	public TestFramework getFramework()
	{
		return TestFramework.JUNIT3;
	}
	
	@Override
	public IMethodRecognizer getMethodRecognizer()
	{
		return _recognizer;
	}
	
	@Override
	public byte[] instrument(final byte[] bytecode, final String sFQName, final ICollectedInfo classInfo)
	{
		return TestInstrumentatorHelper.instrument(bytecode, _recognizer, sFQName, classInfo);
	}
	
	static class JUnit3MethodRecognizer extends AbstractMethodRecognizer
	{
		@Override
		public boolean isBeforeMethod(final MethodNode methodNode)
		{
			// Exact, case-sensitive match on setUp; before-class and after-class methods are never
			// recognized, since those keep the inherited false.
			return isMethodNameMatched(methodNode, IJUnit3Constants.SET_UP_METHOD_NAME);
		}

		@Override
		public boolean isTestMethod(final MethodNode methodNode)
		{
			// Any method whose name starts with "test" qualifies, whatever its access, parameters
			// or return type; for example, both testAdd and tests match.
			return methodNode.name.startsWith(IJUnit3Constants.TEST_METHOD_PREFIX);
		}

		private static boolean isMethodNameMatched(final MethodNode methodNode, final String sMatchingName)
		{	
			return sMatchingName.equals(methodNode.name);
		}

		@Override
		public boolean isTestMethodInstrEnabled()
		{
			return true;
		}
	}
}
