/*
 * Reports a class as JUnit 4 when a method carries a runtime-visible annotation whose descriptor
 * is in IJUnit4Constants.JUNIT4_ANNOTATIONS, using MethodAnnotationDetector for the scan.
 */
package shaded.com.parasoft.instrumentation.core.processors.test.detector;

import shaded.com.parasoft.instrumentation.core.processors.test.IJUnit4Constants;
import shaded.com.parasoft.instrumentation.core.processors.test.TestFramework;

class JUnit4Detector implements IFrameworkDetector {

    @Override
    public IDetectionResult detect(byte[] abClazz) {
        // Class-level annotations are not consulted; a class with none of these annotations on its
        // methods is UNDETECTED.
        if (MethodAnnotationDetector.detectAnnotationsInClassMethods(abClazz, IJUnit4Constants.JUNIT4_ANNOTATIONS)) {
            return Detected.getInstance();
        }
        return Undetected.getInstance();
    }

    @Override
    public TestFramework getFramework() {
        return TestFramework.JUNIT4;
    }

}
