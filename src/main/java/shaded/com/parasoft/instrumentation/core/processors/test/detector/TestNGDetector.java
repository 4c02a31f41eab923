/*
 * Reports a class as TestNG when a method carries a runtime-visible annotation whose descriptor is
 * in ITestNGConstants.TEST_NG_ANNOTATIONS, using MethodAnnotationDetector for the scan.
 */
package shaded.com.parasoft.instrumentation.core.processors.test.detector;

import shaded.com.parasoft.instrumentation.core.processors.test.ITestNGConstants;
import shaded.com.parasoft.instrumentation.core.processors.test.TestFramework;

class TestNGDetector implements IFrameworkDetector {

    @Override
    public IDetectionResult detect(byte[] abClazz) {
        // Only method annotations count here; a class that is annotated only at class level is
        // UNDETECTED.
        if (MethodAnnotationDetector.detectAnnotationsInClassMethods(abClazz, ITestNGConstants.TEST_NG_ANNOTATIONS)) {
            return Detected.getInstance();
        }
        return Undetected.getInstance();
    }

    @Override
    public TestFramework getFramework() {
        return TestFramework.TEST_NG;
    }

}
