package com.ellelia.jtest.instrumentation.core.processors.test.detector;

import com.ellelia.jtest.instrumentation.core.processors.test.TestFramework;

import java.util.Set;

/**
 * Detects framework in a class file, checks if the class or any of its methods has one of the given annotations
 * 
 */
abstract class AbstractAnnotationDetector implements IFrameworkDetector {
  private final Set<String> _annotations;
  private final TestFramework _testFramework;

  /**
   * Subclassed anonymously once per framework.
   */
  protected AbstractAnnotationDetector(Set<String> annotations, TestFramework testFramework) {
    _annotations = annotations;
    _testFramework = testFramework;
  }

  /**
   * Reports detection when any method or the class itself carries a runtime-visible annotation
   * whose descriptor is in the set.
   */
  public IDetectionResult detect(byte[] abClazz) {
    return MethodAnnotationDetector.detectAnnotationsInClass(abClazz, _annotations) ? Detected.getInstance() : Undetected.getInstance();
  }

  public TestFramework getFramework() {
    return _testFramework;
  }

}
