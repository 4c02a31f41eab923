/*
 * Reports TestNG when any method, or failing that the class itself, carries a runtime-visible
 * annotation from the TestNG annotation set.
 */
package com.ellelia.jtest.instrumentation.core.processors.test.detector;

import com.ellelia.jtest.instrumentation.core.processors.test.ITestNGConstants;
import com.ellelia.jtest.instrumentation.core.processors.test.TestFramework;

class TestNGDetector implements IFrameworkDetector {
  public IDetectionResult detect(byte[] abClazz) {
    if (MethodAnnotationDetector.detectAnnotationsInClass(abClazz, ITestNGConstants.TEST_NG_ANNOTATIONS)) {
      return Detected.getInstance();
    }
    return Undetected.getInstance();
  }

  public TestFramework getFramework() {
    return TestFramework.TEST_NG;
  }

}
