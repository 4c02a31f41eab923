/*
 * Instruments TestNG classes by matching runtime-visible org.testng annotation descriptors on each
 * method, and hands its recognizer to TestInstrumentatorHelper for the rewrite. Unlike the JUnit 4
 * recognizer, matching here does not depend on any runtime flag.
 */
package shaded.com.parasoft.instrumentation.core.processors.test;

import java.util.List;

import shaded.org.objectweb.asm.tree.AnnotationNode;
import shaded.org.objectweb.asm.tree.MethodNode;

class TestNGInstrumentator implements ITestInstrumentator {
  private final IMethodRecognizer _recognizer = new TestNGMethodRecognizer();

  public TestFramework getFramework() {
    return TestFramework.TEST_NG;
  }
  
  public IMethodRecognizer getMethodRecognizer() {
    return _recognizer;
  }
  
  public byte[] instrument(byte[] aOriginalBytecode, String sClassFQName) {
    return TestInstrumentatorHelper.instrument(aOriginalBytecode, _recognizer, sClassFQName);
  }
  
  static class TestNGMethodRecognizer implements IMethodRecognizer {
    public boolean isAfterClassMethod(MethodNode methodNode) {
      return isAnnotationPresent(methodNode, ITestNGConstants.ORG_TESTNG_ANNOTATIONS_AFTERCLASS);
    }

    public boolean isBeforeClassMethod(MethodNode methodNode) {
      return isAnnotationPresent(methodNode, ITestNGConstants.ORG_TESTNG_ANNOTATIONS_BEFORECLASS);
    }

    public boolean isBeforeMethod(MethodNode methodNode) {
      return isAnnotationPresent(methodNode, ITestNGConstants.ORG_TESTNG_ANNOTATIONS_BEFOREMETHOD);
    }

    /**
     * Only a Test annotation on the method itself counts; a class-level Test annotation is not
     * examined, so a class relying on one alone yields null from instrument.
     */
    public boolean isTestMethod(MethodNode methodNode) {
      return isAnnotationPresent(methodNode, ITestNGConstants.ORG_TESTNG_ANNOTATIONS_TEST);
    }

    /**
     * Linear scan over the runtime-visible annotations, which ASM leaves null for a method that
     * has none; the first descriptor equal to the argument ends the scan with true.
     */
    private static boolean isAnnotationPresent(MethodNode methodNode, String orgJunitTestAnnotation) {
      @SuppressWarnings("unchecked")
      List<AnnotationNode> visibleAnnotations = methodNode.visibleAnnotations;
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
