/*
 * Reports a class as JUnit 3 when the superclass name read from its class bytes is
 * junit/framework/TestCase; methods and annotations are not examined.
 */
package shaded.com.parasoft.instrumentation.core.processors.test.detector;

import shaded.com.parasoft.instrumentation.core.processors.test.TestFramework;
import shaded.org.objectweb.asm.ClassReader;

class JUnit3Detector implements IFrameworkDetector {

    @Override
    public IDetectionResult detect(byte[] abClazz) {
        ClassReader cr = new ClassReader(abClazz);

        String sSuperClassName = cr.getSuperName();
        // Only the direct superclass counts, so a class extending a TestCase subclass is
        // UNDETECTED; calling equals on the literal also copes with a null super name.
        if ("junit/framework/TestCase".equals(sSuperClassName)) {
            return Detected.getInstance();
        }
        return Undetected.getInstance();
    }

    @Override
    public TestFramework getFramework() {
        return TestFramework.JUNIT3;
    }

}
