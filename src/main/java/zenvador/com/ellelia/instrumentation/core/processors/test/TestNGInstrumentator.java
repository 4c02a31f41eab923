/*
 * Gives TestNG its own test instrumentation: it reports the TEST_NG framework, exposes a
 * recognizer that sorts ASM method nodes by their TestNG annotations, and passes bytecode to
 * TestInstrumentatorHelper together with that recognizer. Callers and the instrumentation step get
 * the same recognizer instance, so both apply the same rules.
 */
package zenvador.com.parasoft.instrumentation.core.processors.test;

import java.util.List;

import zenvador.com.parasoft.instrumentation.data.api.IClassData;
import zenvador.org.objectweb.asm.tree.AnnotationNode;
import zenvador.org.objectweb.asm.tree.MethodNode;

class TestNGInstrumentator implements ITestInstrumentator {

    /**
     * The recognizer has no fields, so one instance can serve every call made through this
     * instrumentator.
     */
    private final IMethodRecognizer _recognizer = new TestNGMethodRecognizer();

    @Override
    public TestFramework getFramework() {
        return TestFramework.TEST_NG;
    }

    @Override
    public IMethodRecognizer getMethodRecognizer() {
        return _recognizer;
    }

    @Override
    public byte[] instrument( byte[] bytecode, String sClassFQName, IClassData classData ) {
        return TestInstrumentatorHelper.instrument(bytecode, _recognizer, sClassFQName, classData);
    }


    static class TestNGMethodRecognizer implements IMethodRecognizer {
        @Override
        public boolean isAfterClassMethod( MethodNode methodNode ) {
            return isAnnotationPresent(methodNode, "Lorg/testng/annotations/AfterClass;");
        }

        @Override
        public boolean isBeforeClassMethod( MethodNode methodNode ) {
            return isAnnotationPresent(methodNode, "Lorg/testng/annotations/BeforeClass;");
        }

        @Override
        public boolean isBeforeMethod( MethodNode method ) {
            return isAnnotationPresent(method, "Lorg/testng/annotations/BeforeMethod;");
        }

        @Override
        public boolean isTestMethod( MethodNode methodNode ) {
            return isAnnotationPresent(methodNode, "Lorg/testng/annotations/Test;");
        }

        @Override
        public boolean isTestMethodInstrEnabled() {
            // Unconditionally true, so test-method instrumentation is never turned off for TestNG.
            return true;
        }

        /**
         * Returns false when ASM left the visible-annotation list null, otherwise scans it for a
         * descriptor equal to the argument, such as "Lorg/testng/annotations/Test;"; annotations
         * kept only in the class file and not at runtime are not seen.
         */
        private static boolean isAnnotationPresent( MethodNode methodNode, String orgJunitTestAnnotation )
        {
            final List<AnnotationNode> visibleAnnotations = methodNode.visibleAnnotations;
            if (visibleAnnotations == null) {
                return false;
            }
            for (AnnotationNode annotationNode : visibleAnnotations) {
                if (orgJunitTestAnnotation.equals(annotationNode.desc)) {
                    return true;
                }
            }
            return false;
        }
    }
}
