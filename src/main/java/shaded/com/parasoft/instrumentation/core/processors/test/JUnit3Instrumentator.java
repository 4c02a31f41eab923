/*
 * Instruments JUnit 3 style classes, where test and setup methods are found by name rather than by
 * annotation; the recognizer is handed to TestInstrumentatorHelper, which rewrites the class.
 */
package shaded.com.parasoft.instrumentation.core.processors.test;

import shaded.org.objectweb.asm.tree.MethodNode;

class JUnit3Instrumentator implements ITestInstrumentator {
  private final IMethodRecognizer _recognizer = new JUnit3MethodRecognizer();
  
  public TestFramework getFramework() {
    return TestFramework.JUNIT3;
  }
  
  public IMethodRecognizer getMethodRecognizer() {
    return _recognizer;
  }
  
  public byte[] instrument(byte[] aOriginalBytecode, String sFQName) {
    return TestInstrumentatorHelper.instrument(aOriginalBytecode, _recognizer, sFQName);
  }
  
  /**
   * No class-level setup hooks are recognized for JUnit 3, so both class hooks answer false.
   */
  static class JUnit3MethodRecognizer implements IMethodRecognizer {
    public boolean isAfterClassMethod(MethodNode methodNode) {
      return false;
    }

    public boolean isBeforeClassMethod(MethodNode methodNode) {
      return false;
    }

    /**
     * Exact name match, so a method named setUp qualifies whatever its descriptor or visibility.
     */
    public boolean isBeforeMethod(MethodNode methodNode) {
      return isMethodNameMatched(methodNode, IJUnit3Constants.SET_UP_METHOD_NAME);
    }

    /**
     * Prefix match only: testFoo and a method named just test both count, regardless of descriptor
     * or visibility.
     */
    public boolean isTestMethod(MethodNode methodNode) {
      return methodNode.name.startsWith(IJUnit3Constants.TEST_METHOD_PREFIX);
    }

    private static boolean isMethodNameMatched(MethodNode methodNode, String sMatchingName) {
      return sMatchingName.equals(methodNode.name);
    }
  }
}
