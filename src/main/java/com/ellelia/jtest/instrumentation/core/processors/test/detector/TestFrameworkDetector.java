/*
 * Maps class bytes to a test framework by asking a fixed, ordered list of detectors and taking the
 * first one that reports a match. The list is built once, at class initialization, and every call
 * shares it.
 */
package com.ellelia.jtest.instrumentation.core.processors.test.detector;

import com.ellelia.jtest.instrumentation.core.processors.test.IJUnit4Constants;
import com.ellelia.jtest.instrumentation.core.processors.test.IJUnit5Constants;
import com.ellelia.jtest.instrumentation.core.processors.test.TestFramework;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Collects valid {@link IFrameworkDetector} instances and recognizes the test framework of a class.
 * 
 */
public class TestFrameworkDetector {

  private static final Collection<IFrameworkDetector> _FRAMEWORKS = initFrameworks();

  /**
   * Returns first framework detected, in case there are no such frameworks it returns
   * {@link TestFramework#UNRECOGNIZED}
   */
  public static TestFramework recognizeFramework(byte[] abClazz) {
    // Order settles overlaps: a TestCase subclass counts as JUnit 3 even if annotated, and a class
    // with both JUnit 4 and TestNG annotations counts as JUnit 4. Each detector parses the bytes
    // again.
    for (IFrameworkDetector frameworkDetector : getRegisteredFrameworks()) {
      IFrameworkDetector.IDetectionResult detect = frameworkDetector.detect(abClazz);
      IFrameworkDetector.IDetectionResult.DetectionResult result = detect.getResult();
      if (IFrameworkDetector.IDetectionResult.DetectionResult.DETECTED.equals(result)) {
        return frameworkDetector.getFramework();
      }
    }
    return TestFramework.UNRECOGNIZED;
  }

  /**
   * Returns the registered framework detectors.
   */
  static Collection<IFrameworkDetector> getRegisteredFrameworks() {
    // Returns the shared list itself, so any change made through it alters recognition for all
    // callers.
    return _FRAMEWORKS;
  }

  private static Collection<IFrameworkDetector> initFrameworks() {
    Collection<IFrameworkDetector> frameworks = new ArrayList<IFrameworkDetector>();

    JUnit3Detector junit3Detector = new JUnit3Detector();
    frameworks.add(junit3Detector);

    // The empty body creates an anonymous subclass, which is needed because the annotation
    // detector is abstract.
    AbstractAnnotationDetector junit4Detector = new AbstractAnnotationDetector(IJUnit4Constants.JUNIT4_ANNOTATIONS, TestFramework.JUNIT4) {};
    frameworks.add(junit4Detector);

    AbstractAnnotationDetector junit5Detector = new AbstractAnnotationDetector(IJUnit5Constants.JUNIT5_ANNOTATIONS, TestFramework.JUNIT5) {};
    frameworks.add(junit5Detector);

    TestNGDetector testNGDetector = new TestNGDetector();
    frameworks.add(testNGDetector);

    return frameworks;
  }
}
