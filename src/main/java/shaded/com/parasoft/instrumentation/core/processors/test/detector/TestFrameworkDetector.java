/*
 * Picks one test framework for a class by running every registered detector on the same bytes and
 * collecting the frameworks that report DETECTED. Exactly one hit is returned; zero or several
 * give UNRECOGNIZED. The detector list is built once during static initialization and shared by
 * all calls.
 */
package shaded.com.parasoft.instrumentation.core.processors.test.detector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import shaded.com.parasoft.instrumentation.core.processors.test.TestFramework;

public class TestFrameworkDetector {

    public static TestFramework recognizeFramework(byte[] abClazz) {
        List<TestFramework> detectedFrameworks = new ArrayList<TestFramework>();

        for (IFrameworkDetector detector : getRegisteredFrameworks()) {
            // Each detector parses the bytes on its own, so one call reads the class several
            // times.
            if (IFrameworkDetector.IDetectionResult.DetectionResult.DETECTED.equals(detector.detect(abClazz).getResult())) {
                detectedFrameworks.add(detector.getFramework());
            }
        }

        // Ambiguity counts as failure: a class extending TestCase whose methods also carry a JUnit
        // 4 annotation gives two hits and so UNRECOGNIZED.
        if (detectedFrameworks.size() != 1) {
            return TestFramework.UNRECOGNIZED;
        }

        return detectedFrameworks.iterator().next();
    }

    static Collection<IFrameworkDetector> getRegisteredFrameworks() {
        return _FRAMEWORKS;
    }

    private static final Collection<IFrameworkDetector> _FRAMEWORKS = initFrameworks();

    private static Collection<IFrameworkDetector> initFrameworks() {
        Collection<IFrameworkDetector> frameworks = new ArrayList<IFrameworkDetector>();

        frameworks.add(new JUnit3Detector());
        frameworks.add(new JUnit4Detector());
        frameworks.add(new TestNGDetector());

        return frameworks;
    }

}
