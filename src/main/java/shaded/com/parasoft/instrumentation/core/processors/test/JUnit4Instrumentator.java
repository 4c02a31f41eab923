/*
 * Instruments JUnit 4 classes by matching runtime-visible org.junit annotations on each method;
 * the recognizer is passed to TestInstrumentatorHelper, which inserts the tracing calls. When
 * NewInstrumentatorUtil reports the new instrumentator enabled, test and before-method recognition
 * is switched off, so only BeforeClass and AfterClass methods still match.
 */
package shaded.com.parasoft.instrumentation.core.processors.test;

import java.util.List;

import shaded.com.parasoft.instrumentation.core.util.NewInstrumentatorUtil;
import shaded.org.objectweb.asm.tree.AnnotationNode;
import shaded.org.objectweb.asm.tree.MethodNode;

class JUnit4Instrumentator implements ITestInstrumentator {
  private final IMethodRecognizer _methodRecognizer = new JUnit4MethodRecognizer();

  @Override
  public TestFramework getFramework() {
    return TestFramework.JUNIT4;
  }

  @Override
  public IMethodRecognizer getMethodRecognizer() {
    return _methodRecognizer;
  }

  public byte[] instrument(byte[] aOriginalBytecode, String sClassFQName) {
    return TestInstrumentatorHelper.instrument(aOriginalBytecode, _methodRecognizer, sClassFQName);
  }

  static class JUnit4MethodRecognizer implements IMethodRecognizer {
    public boolean isAfterClassMethod(MethodNode methodNode) {
      return isAnnotationPresent(methodNode, IJUnit4Constants.ORG_JUNIT_AFTER_CLASS_ANNOTATION);
    }

    public boolean isBeforeClassMethod(MethodNode methodNode) {
      return isAnnotationPresent(methodNode, IJUnit4Constants.ORG_JUNIT_BEFORE_CLASS_ANNOTATION);
    }

    public boolean isBeforeMethod(MethodNode methodNode) {
      if (NewInstrumentatorUtil.isNewInstrumentatorEnabled()) {
        return false;
      }
      return isAnnotationPresent(methodNode, IJUnit4Constants.ORG_JUNIT_BEFORE_ANNOTATION);
    }

    /**
     * With the flag on, no method counts as a test, so the helper's processed count stays zero and
     * instrument returns null, discarding any BeforeClass or AfterClass insertions made in the
     * same pass.
     */
    public boolean isTestMethod(MethodNode methodNode) {
      if (NewInstrumentatorUtil.isNewInstrumentatorEnabled()) {
        return false;
      }
      return isAnnotationPresent(methodNode, IJUnit4Constants.ORG_JUNIT_TEST_ANNOTATION);
    }

    /**
     * Scans only visibleAnnotations, which holds runtime-retained annotations; ASM leaves that
     * list null when a method has none, hence the check. The second argument is whichever
     * descriptor the caller is looking for, and the first equal desc ends the scan.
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
