/*
 * Checks raw class bytes for JUnit4 method annotations and returns a detected or undetected result
 * for the JUnit4 framework.
 */
package com.ellelia.jtest.instrumentation.core.processors.test.detector;

import com.ellelia.jtest.instrumentation.core.processors.test.IJUnit4Constants;
import com.ellelia.jtest.instrumentation.core.processors.test.TestFramework;

/**
 * Detects classes that could be executed by JUnit4.
 */
class JUnit4Detector implements IFrameworkDetector {

    public IDetectionResult detect(byte[] abClazz) {
        // The outcome depends only on whether the scan finds one of the JUnit4 annotations on the
        // class's methods.
        if (MethodAnnotationDetector.detectAnnotationsInClassMethods(
                abClazz, IJUnit4Constants.JUNIT4_ANNOTATIONS)) {
            return Detected.getInstance();
        } else {
            return Undetected.getInstance();
        }
    }

    /**
     * Identifies which framework a positive detect result refers to.
     */
    public TestFramework getFramework() {
        return TestFramework.JUNIT4;
    }
}
