/*
 * Detection result that always reports UNDETECTED; getInstance creates a fresh object each time,
 * so results are compared through getResult, never by identity.
 */
package shaded.com.parasoft.instrumentation.core.processors.test.detector;

import shaded.com.parasoft.instrumentation.core.processors.test.detector.IFrameworkDetector.IDetectionResult;
import shaded.com.parasoft.instrumentation.core.processors.test.detector.IFrameworkDetector.IDetectionResult.DetectionResult;

class Undetected implements IDetectionResult {

    private Undetected() {}

    public static Undetected getInstance() {
        return new Undetected();
    }

    public DetectionResult getResult() {
        return DetectionResult.UNDETECTED;
    }

}
