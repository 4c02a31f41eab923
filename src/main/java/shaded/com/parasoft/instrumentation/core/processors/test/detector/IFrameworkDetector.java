/*
 * Contract for per-framework detectors: detect inspects raw class bytes and yields DETECTED or
 * UNDETECTED, and getFramework names the framework credited on a hit.
 */
package shaded.com.parasoft.instrumentation.core.processors.test.detector;

import shaded.com.parasoft.instrumentation.core.processors.test.TestFramework;

public interface IFrameworkDetector {

    interface IDetectionResult {
        enum DetectionResult {
            DETECTED, UNDETECTED
        }

        DetectionResult getResult();
    }

    IDetectionResult detect(byte abClazz[]);

    TestFramework getFramework();

}
